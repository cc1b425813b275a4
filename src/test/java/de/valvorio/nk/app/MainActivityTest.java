/*
 * Tests the main screen. The list shows gigs from today on, soonest first, with their city and
 * formatted date, and the options menu holds search, refresh and clear. A search lists matches of
 * any date, and a blank query brings back the upcoming list. Clear empties both the list and the
 * provider.
 */
package de.valvorio.nk.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.data.GigContract.GigEntry;
import de.valvorio.nk.app.util.Util;

import org.junit.Test;

import java.util.Collections;

public class MainActivityTest extends AppBase {

    @Test
    public void startShowsUpcomingGigsOldestFirstWithMenu() throws Exception {
        // The past gig (day -3) must not show, while today's gig (day 0) does.
        store(gig(1, 5, "Later", "Bonn"), gig(2, -3, "Past", "Köln"),
                gig(3, 0, "Today", "Aachen"), gig(4, 2, "Soon", "Essen"));
        MainActivity activity = start();
        GigListFragment list = list(activity);

        assertEquals(asList("Today", "Soon", "Later"),
                waitForRows(list, asList("Today", "Soon", "Later")));
        // Row 1 is "Soon" in Essen, two days from today.
        View row = list.getListAdapter().getView(1, null, list.getListView());
        assertEquals("Essen", text(row, R.id.list_item_city_textview));
        assertEquals(Util.formatDate(GigContract.getDateFromDb(day(2)), activity),
                text(row, R.id.list_item_date_textview));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.menu_item_action_search).getActionView());
        assertNotNull(menu.findItem(R.id.menu_item_refresh));
        assertNotNull(menu.findItem(R.id.menu_item_clear));
    }

    @Test
    public void searchListsMatchesOfAnyDateAndBlankTextBringsBackUpcoming() throws Exception {
        // "rhein" is expected to match the city Rheinbach, the event Rheinfest and the location
        // Rheinaue, regardless of case. "Other" in Bonn matches nothing.
        store(gig(1, -2, "Past", "Rheinbach"), gig(2, 3, "Rheinfest", "Köln"),
                gig(3, 4, "Konzert", "Essen", "Rheinaue", "45127", "20:00", "23:00"),
                gig(4, 1, "Other", "Bonn"));
        MainActivity activity = start();
        GigListFragment list = list(activity);
        waitForRows(list, asList("Other", "Rheinfest", "Konzert"));
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_action_search));

        // The query is not submitted, so the list must already follow the typed text.
        search.setQuery("rhein", false);
        assertEquals(asList("Past", "Rheinfest", "Konzert"),
                waitForRows(list, asList("Past", "Rheinfest", "Konzert")));
        // A query of only spaces counts as blank and brings back the upcoming gigs; "Past"
        // disappears again.
        search.setQuery(" ", false);
        assertEquals(asList("Other", "Rheinfest", "Konzert"),
                waitForRows(list, asList("Other", "Rheinfest", "Konzert")));
    }

    @Test
    public void clearDeletesAllGigs() throws Exception {
        // The past gig never shows in the list, so the empty provider below proves that clear
        // deletes past gigs as well.
        store(gig(1, 1, "Gig", "Bonn"), gig(2, -1, "Past", "Köln"));
        MainActivity activity = start();
        GigListFragment list = list(activity);
        waitForRows(list, asList("Gig"));

        shadowOf(activity).clickMenuItem(R.id.menu_item_clear);
        assertEquals(Collections.emptyList(), waitForRows(list, Collections.emptyList()));
        assertEquals(Collections.emptyList(), gigIds(GigEntry.CONTENT_URI));
    }
}
