/*
 * Tests the gig details. On a default-sized screen, a list tap starts GigDetailActivity, and Up
 * leads to MainActivity. On a 1024dp-wide screen, the tap fills a GigDetailFragment beside the
 * list instead. The detail toolbar's map, calendar and share actions send intents built from the
 * stored gig. Details open in UpRecordingActivity, which keeps the Up intent. Fake apps registered
 * with the package manager give each action intent a handler.
 */
package de.valvorio.nk.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;

public class DetailTest extends AppBase {

    @Test
    public void tapOnPhoneShowsDetailActivityAndUpReturns() throws Exception {
        // Gig 7 runs from 21:00 to 01:30, so its end falls on the next day.
        store(gig(1, 1, "First", "Bonn"), gig(7, 3, "Fest", "Köln", "Halle", "50667", "21:00", "01:30"));
        MainActivity activity = start();
        GigListFragment list = list(activity);
        // The rows are sorted by date, so "Fest" (day 3) sits at position 1 below "First" (day 1).
        waitForRows(list, asList("First", "Fest"));

        shadowOf(list.getListView()).performItemClick(1);
        // Robolectric only records the started intent, so openDetails builds the detail activity
        // from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GigDetailActivity.class.getName(), intent.getComponent().getClassName());
        UpRecordingActivity detail = openDetails(intent);
        View view = detail.getWindow().getDecorView();
        assertEquals("Fest", text(view, R.id.detail_event_textview));
        assertEquals("Köln", text(view, R.id.detail_city_textview));
        assertEquals(Util.formatDate(GigContract.getDateFromDb(day(3)), detail),
                text(view, R.id.detail_date_textview));
        // The expected text assumes a 12-hour time format: 21:00 shows as 9:00 PM.
        assertEquals("9:00 PM - 1:30 AM", text(view, R.id.detail_time_textview));
        assertEquals("Halle", text(view, R.id.detail_location_textview));
        assertEquals("50667", text(view, R.id.detail_zip_textview));
        assertEquals("Info 7", text(view, R.id.detail_info_textview));

        // The Up item reaches navigateUpTo, which the override below records instead of leaving.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), detail.mUpIntent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void tapOnLargeScreenShowsDetailsBesideList() throws Exception {
        store(gig(1, 1, "First", "Bonn"), gig(2, 2, "Second", "Köln"));
        MainActivity activity = start();
        GigListFragment list = list(activity);
        waitForRows(list, asList("First", "Second"));

        shadowOf(list.getListView()).performItemClick(1);
        // The detail fragment loads its gig asynchronously, so the test polls until the event text
        // appears.
        waitFor(() -> "Second".equals(detailEvent(list)));
        assertEquals("Second", detailEvent(list));
        assertEquals(1, list.getListView().getCheckedItemPosition());
        // A null here shows that no activity was started; the details stayed in this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void actionsStartMapCalendarAndShare() throws Exception {
        store(gig(7, 3, "Fest", "Köln", "Halle", "50667", "21:00", "01:30"));
        // Each filter matches one action intent: geo view for maps, insert of an event item for
        // the calendar, and plain-text send for sharing.
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("geo");
        IntentFilter calendar = new IntentFilter(Intent.ACTION_INSERT);
        calendar.addDataType("vnd.android.cursor.item/event");
        installApp("Maps", maps);
        installApp("Calendar", calendar);
        installApp("Share", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // Opens the details directly with the gig id as a long extra, without going through the
        // list.
        UpRecordingActivity detail = openDetails(new Intent().putExtra(GigDetailFragment.GIG_ID, 7L));
        Menu menu = ((Toolbar) detail.findViewById(R.id.gig_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_item_maps).isEnabled());
        assertTrue(menu.findItem(R.id.menu_item_event).isEnabled());

        shadowOf(detail).clickMenuItem(R.id.menu_item_maps);
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query joins location, zip and city: "Halle" + ", " + "50667 Köln".
        assertEquals("Halle, 50667 Köln", map.getData().getQueryParameter("q"));
        GigDetailFragment fragment = (GigDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.gig_detail_container);
        // The test expects the placeholder location "-" and zip "tba" to be left out, so only the
        // city remains in the query.
        assertEquals("Bonn", fragment.createGeoUri("Bonn", "-", "tba").getQueryParameter("q"));

        shadowOf(detail).clickMenuItem(R.id.menu_item_event);
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Fest", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Halle, 50667 Köln", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Begin is day 3 at 21:00. The end time 01:30 is earlier than the start, so the expected
        // end is day 4 at 01:30.
        assertEquals(millis(3, 21, 0), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(4, 1, 30), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // ShareActionProvider lists its targets in a submenu; clicking the first one starts the
        // installed Share app.
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.menu_item_share_gig));
        SubMenu targets = new RoboMenu(detail).addSubMenu("share");
        share.onPrepareSubMenu(targets);
        ((RoboMenuItem) targets.getItem(0)).click();
        // This start is recorded on the application rather than on the detail activity, so it is
        // read from there.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share text has the form "date: event in location, zip city".
        assertEquals(Util.formatDate(GigContract.getDateFromDb(day(3)), detail)
                + ": Fest in Halle, 50667 Köln", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The event that the GigDetailFragment beside the list shows, if any.
    private static String detailEvent(GigListFragment list) {
        // In the wide layout, the detail container belongs to the list's parent fragment, not to
        // the list.
        Fragment detail = list.getParentFragment().getChildFragmentManager()
                .findFragmentById(R.id.gig_detail_container);
        // Returns null until a GigDetailFragment exists and has created its view.
        return detail instanceof GigDetailFragment && detail.getView() != null
                ? text(detail.getView(), R.id.detail_event_textview) : null;
    }

    // Robolectric does not carry out navigateUpTo: this records where Up goes. Not being in the
    // manifest, it takes GigDetailActivity's theme in openDetails.
    public static class UpRecordingActivity extends GigDetailActivity {
        /**
         * Null until Up is pressed.
         */
        Intent mUpIntent;

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            mUpIntent = upIntent;
            // Returning true reports the navigation as done, so nothing further runs for Up.
            return true;
        }
    }

    private UpRecordingActivity openDetails(Intent intent) throws Exception {
        ActivityController<UpRecordingActivity> controller =
                Robolectric.buildActivity(UpRecordingActivity.class, intent);
        // The theme is set before setup because the views are inflated during setup and need an
        // AppCompat theme by then.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        UpRecordingActivity detail = controller.setup().get();
        // Waits until the fragment has loaded its gig, so callers can read every field at once.
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.detail_event_textview).isEmpty());
        return detail;
    }

    // Registers an app of another package that handles the filter's intents.
    private static void installApp(String name, IntentFilter filter) {
        // The package prefix differs per app, so each registered app is distinct from this one and
        // from the others.
        ComponentName component = new ComponentName("other." + name, "other.App");
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        // Implicit intents resolve only to activities whose filter includes the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    // The time of the given day from today, hour and minute.
    private static long millis(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(GigContract.getDateFromDb(day(days)));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }
}
