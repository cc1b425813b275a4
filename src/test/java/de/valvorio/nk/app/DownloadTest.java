/*
 * Tests downloads from the test server. The first show, the refresh menu item and a swipe each
 * replace all stored gigs with the server's upcoming ones. A 500 answer, or a payload with an
 * incomplete gig, leaves the stored gigs as they were.
 */
package de.valvorio.nk.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;

import de.valvorio.nk.app.data.GigContract.GigEntry;
import de.valvorio.nk.app.data.GigRetrievalTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

public class DownloadTest extends AppBase {

    @Test
    public void firstShowRefreshAndSwipeReplaceStoredGigs() throws Exception {
        store(gig(1, 1, "Stored", "Bonn"));
        // The stored gig 1 and the past gig 3 are expected to be gone after the first show; the
        // rest appears in date order, Soon (day 1) before Later (day 4).
        serve(gig(2, 4, "Later", "Bonn"), gig(3, -1, "Past", "Köln"), gig(4, 1, "Soon", "Essen"));
        MainActivity activity = start();
        GigListFragment list = list(activity);
        assertEquals(asList("Soon", "Later"), waitForRows(list, asList("Soon", "Later")));

        serve(gig(5, 2, "Refreshed", "Bonn"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        assertEquals(asList("Refreshed"), waitForRows(list, asList("Refreshed")));

        serve(gig(6, 3, "Swiped", "Bonn"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // The swipe gesture is not simulated. Instead the listener is read from the layout's
        // private field and called, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(asList("Swiped"), waitForRows(list, asList("Swiped")));
        // Only gig 6 is left in the provider, so each download replaced the stored gigs rather
        // than adding to them.
        assertEquals(asList(6L), gigIds(GigEntry.CONTENT_URI));
    }

    @Test
    public void serverErrorOrInvalidGigsKeepStoredGigs() throws Exception {
        store(gig(1, 1, "Stored", "Bonn"));
        // No data file yet: the server answers 500.
        download();
        assertEquals(asList(1L), gigIds(GigEntry.CONTENT_URI));

        JSONArray gigs = json(gig(2, 1, "Valid", "Köln"));
        // The second gig has only an id and a date. The assertion below shows that the whole
        // payload is dropped: valid gig 2 is not stored either.
        gigs.put(new JSONObject().put(GigRetrievalTask.GIG_ID, 3).put(GigRetrievalTask.DATE, day(2)));
        serve(gigs.toString());
        download();
        assertEquals(asList(1L), gigIds(GigEntry.CONTENT_URI));
    }

    private static void download() throws Exception {
        // get() blocks until the task has finished, so the assertions that follow see its outcome.
        new GigRetrievalTask(new Date(), 0, -1, RuntimeEnvironment.getApplication()).execute().get();
    }
}
