/*
 * Base for the Robolectric tests. Before each test it starts a GigServer on a free local port,
 * with its data file in a temporary folder, and sets the http proxy properties to that port.
 * Helpers build gig ContentValues dated relative to today. These are either stored through the
 * provider or written as the server's JSON. Other helpers start MainActivity, find its
 * GigListFragment and run the main looper until the list shows the expected rows.
 */
package de.valvorio.nk.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.data.GigContract.GigEntry;
import de.valvorio.nk.app.data.GigRetrievalTask;

import gigserver.GigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against its own GigServer (from stubs/), which the JVM's proxy setting points
 * the app's downloads at. Its data file is missing until serve() writes it: the server answers 500.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so one test's data file
     * never reaches the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    protected File mServerGigs;
    protected GigServer mServer;
    protected ContentResolver mResolver;

    @Before
    public void startServer() throws Exception {
        mServerGigs = new File(mFolder.getRoot(), "gigs.json");
        // Port 0 lets the system pick a free port, and getPort reads back the bound one for the
        // proxy property.
        mServer = new GigServer(mServerGigs, 0);
        // The properties are global to the JVM and stay set after the test; each new test
        // overwrites them with its own server's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    // The date that lies the given number of days from today, as stored.
    protected static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Example: day(-1) is yesterday and day(0) today. Calendar.add rolls over month ends, so
        // the 31st plus one day is the 1st of the next month.
        return GigContract.getDbDateString(calendar.getTime());
    }

    protected static ContentValues gig(long id, int days, String event, String city) {
        // Defaults: location "Club", zip "53111", from 20:00 to 23:30.
        return gig(id, days, event, city, "Club", "53111", "20:00", "23:30");
    }

    protected static ContentValues gig(long id, int days, String event, String city,
                                       String location, String zip, String from, String til) {
        ContentValues values = new ContentValues();
        values.put(GigEntry.COLUMN_GIG_ID, id);
        values.put(GigEntry.COLUMN_DATE, day(days));
        values.put(GigEntry.COLUMN_EVENT, event);
        values.put(GigEntry.COLUMN_CITY, city);
        values.put(GigEntry.COLUMN_LOCATION, location);
        values.put(GigEntry.COLUMN_ZIP_CODE, zip);
        values.put(GigEntry.COLUMN_FROM, from);
        values.put(GigEntry.COLUMN_TIL, til);
        // The info text is derived from the id, e.g. "Info 7", which detail and search tests match
        // on.
        values.put(GigEntry.COLUMN_INFO, "Info " + id);
        values.put(GigEntry.COLUMN_NO_NK_GIG, 0);
        values.put(GigEntry.COLUMN_CANCELLED, 0);
        return values;
    }

    protected void store(ContentValues... gigs) {
        mResolver.bulkInsert(GigEntry.CONTENT_URI, gigs);
    }

    // The gig ids that a query of the uri finds, in row order.
    protected List<Long> gigIds(Uri uri) {
        List<Long> ids = new ArrayList<>();
        // The projection holds only the gig id, which is why column 0 is read; try-with-resources
        // closes the cursor.
        try (Cursor cursor = mResolver.query(uri, new String[] {GigEntry.COLUMN_GIG_ID},
                null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    protected void serve(ContentValues... gigs) throws Exception {
        serve(json(gigs).toString());
    }

    // The gigs in the server's JSON form.
    protected static JSONArray json(ContentValues... gigs) throws Exception {
        JSONArray array = new JSONArray();
        for (ContentValues gig : gigs) {
            // The no-NK and cancelled flags are sent as 0 whatever the values hold; the date goes
            // out as the stored text.
            array.put(new JSONObject()
                    .put(GigRetrievalTask.GIG_ID, gig.getAsLong(GigEntry.COLUMN_GIG_ID))
                    .put(GigRetrievalTask.DATE, gig.get(GigEntry.COLUMN_DATE))
                    .put(GigRetrievalTask.EVENT, gig.get(GigEntry.COLUMN_EVENT))
                    .put(GigRetrievalTask.CITY, gig.get(GigEntry.COLUMN_CITY))
                    .put(GigRetrievalTask.LOCATION, gig.get(GigEntry.COLUMN_LOCATION))
                    .put(GigRetrievalTask.ZIP_CODE, gig.get(GigEntry.COLUMN_ZIP_CODE))
                    .put(GigRetrievalTask.FROM, gig.get(GigEntry.COLUMN_FROM))
                    .put(GigRetrievalTask.TIL, gig.get(GigEntry.COLUMN_TIL))
                    .put(GigRetrievalTask.INFO, gig.get(GigEntry.COLUMN_INFO))
                    .put(GigRetrievalTask.NO_NK_GIG, 0)
                    .put(GigRetrievalTask.CANCELLED, 0));
        }
        return array;
    }

    // Writes the server's data file.
    protected void serve(String body) throws Exception {
        // Each call overwrites the file. The server reads it on every request, so the next
        // download sees the new gigs.
        Files.write(mServerGigs.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    // Runs the main looper until done holds, for at most about five seconds.
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms each. The loop stops without failing when time runs out, so
        // the caller's assertion reports any mismatch.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Running the queued main-thread tasks lets results posted from background work reach
            // the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the options menu and
        // fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static GigListFragment list(MainActivity activity) {
        // The first fragment is the GigListViewFragment that MainActivity adds. The list is its
        // child with the id gig_list.
        return (GigListFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.gig_list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The events of the rows that the list shows, top to bottom.
    protected static List<String> rows(GigListFragment list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position instead of reusing
            // one.
            rows.add(text(adapter.getView(i, null, list.getListView()), R.id.list_item_event_textview));
        }
        return rows;
    }

    // Waits until the list shows the given events, and returns what it shows then.
    protected static List<String> waitForRows(GigListFragment list, List<String> events)
            throws InterruptedException {
        // Returns the rows seen after the wait even if they never matched, so assertEquals shows
        // what the list held.
        waitFor(() -> rows(list).equals(events));
        return rows(list);
    }
}
