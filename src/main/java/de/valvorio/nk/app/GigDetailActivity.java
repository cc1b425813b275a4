/*
 * Hosts a GigDetailFragment in its own screen, handing it the gig id taken from the launching
 * intent, and shows a toolbar whose Up button returns to MainActivity.
 */
package de.valvorio.nk.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Activity for displaying a gig's details. The gig id is passed in via the launching intent.
 */

public class GigDetailActivity extends AppCompatActivity {
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gig_detail);
        setupToolbar();
        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on first creation; without this check a second copy would stack in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A missing extra yields -1, which the fragment then uses as the gig id.
            arguments.putLong(GigDetailFragment.GIG_ID,
                    getIntent().getLongExtra(GigDetailFragment.GIG_ID, -1));
            GigDetailFragment fragment = new GigDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gig_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up always targets MainActivity, whatever screen opened this one.
            NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.gig_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
