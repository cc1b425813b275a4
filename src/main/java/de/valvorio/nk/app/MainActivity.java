/*
 * Launcher activity that puts a GigListViewFragment into the content view when it is first
 * created.
 */
package de.valvorio.nk.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher activity. It shows the root fragment {@link GigListViewFragment}.
 */

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, and adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GigListViewFragment())
                    .commit();
        }
    }
}
