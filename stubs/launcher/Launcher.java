/*
 * Stand-in for the phone's launcher: serves stubs/gigserver/gigs.json from a GigServer on a free
 * port, points the JVM's proxy setting at it, starts MainActivity in Robolectric, lets the
 * first-show download finish and prints what the list shows, row by row.
 * Run: mvn -q test -Dtest=Launcher
 */
package launcher;

import android.view.View;
import android.widget.ListAdapter;

import de.valvorio.nk.app.AppBase;
import de.valvorio.nk.app.GigListFragment;
import de.valvorio.nk.app.MainActivity;
import de.valvorio.nk.app.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Launcher extends AppBase {

    @Test
    public void launch() throws Exception {
        serve(new String(Files.readAllBytes(Paths.get("stubs/gigserver/gigs.json")),
                StandardCharsets.UTF_8));
        GigListFragment list = list(start());
        ListAdapter adapter = list.getListAdapter();
        waitFor(() -> adapter.getCount() > 0);
        System.out.println("Gig list, " + adapter.getCount() + " rows:");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            System.out.println(text(row, R.id.list_item_date_textview) + " | "
                    + text(row, R.id.list_item_event_textview) + " | "
                    + text(row, R.id.list_item_city_textview));
        }
    }
}
