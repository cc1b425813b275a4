/*
 * Shows one gig's details loaded by a cursor loader keyed on the gig id from the fragment
 * arguments, and offers menu actions to open a map, add a calendar entry and share a summary.
 * onLoadFinished fills the text views and stores a map URI, title, location string and begin/end
 * calendars in fields. safeinitializeMenuItems enables the maps and event items and sets the share
 * intent once both the menu and those fields exist, whichever arrives last. onOptionsItemSelected
 * passes the stored fields to showMap or addEvent, which start an external app only if one
 * resolves the intent.
 */
package de.valvorio.nk.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.util.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for displaying details of a gig. The calling Activity must supply a gig id.
 * <p/>
 * Features:
 * <list>
 * <li>Shows gigs details.</li>
 * <li>Can create calender entry in default calendar app.</li>
 * <li>Can launch a maps app with the gigs location.</li>
 * <li>Can share a short form of the gigs details.</li>
 * </list>
 */

public class GigDetailFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String GIG_ID = "gig_id";
    private static final String GEO_QUERY_KEY = "q";
    /**
     * With the q parameter appended this forms the standard Android geo intent that searches a map
     * for an address query instead of fixed coordinates.
     */
    private static final String URI_GEO_STRING = "geo:0,0";
    private static final int LOADER = 0;
    /**
     * Indexes into DETAIL_COLUMNS, so they must follow that array's order; for example COL_DATE is
     * 4 because "date" is its fifth entry. Positions 0 and 1 are projected but never read.
     */
    private static final int COL_EVENT = 2;
    private static final int COL_CITY = 3;
    private static final int COL_DATE = 4;
    private static final int COL_FROM = 5;
    private static final int COL_TIL = 6;
    private static final int COL_LOCATION = 7;
    private static final int COL_ZIP = 8;
    private static final int COL_INFO = 9;

    private static final String[] DETAIL_COLUMNS = {
            "_id",
            "gig_id",
            "event",
            "city",
            "date",
            "time_from",
            "time_til",
            "location",
            "zip_code",
            "info"
    };

    /**
     * Stays 0 if the arguments carry no GIG_ID.
     */
    private long mGigID;
    /**
     * Set only in onLoadFinished, together with the event, location and calendar fields, so a
     * non-null value marks that the details are ready.
     */
    private Uri mMapsUri;
    private String mEvent;
    private String mEventLocation;
    private Calendar mBeginDate;
    private Calendar mEndDate;
    private MenuItem mMapsItem;
    private MenuItem mEventItem;
    private ShareActionProvider mShareActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; both launchers shown set arguments before adding
        // the fragment.
        if (getArguments().containsKey(GIG_ID)) {
            mGigID = getArguments().getLong(GIG_ID);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gig_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader starts only once the view exists because onLoadFinished looks up text views
        // through getView().
        getLoaderManager().initLoader(LOADER, null, this);
    }

    // OPTION MENU

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail, menu);
        mMapsItem = menu.findItem(R.id.menu_item_maps);
        mEventItem = menu.findItem(R.id.menu_item_event);
        MenuItem shareMenuItem = menu.findItem(R.id.menu_item_share_gig);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider
                (shareMenuItem);
        // Covers the case where the details finished loading before the menu was created.
        safeinitializeMenuItems();
    }

    // Set Enable/Disable for menu items and create ShareIntent. Does nothing if all prerequisites
    // are not set up, yet. This safe initialization is necessary since sometimes the menu items are
    // created after the details were already loaded in onLoadFinished() and sometimes the details
    // will be loaded after menu item creation in this method.
    private void safeinitializeMenuItems() {
        // mMapsUri stands in for all loaded fields; mBeginDate, mEvent and mEventLocation are read
        // below and are set in the same pass.
        if (mMapsItem != null && mEventItem != null && mMapsUri != null) {
            mMapsItem.setEnabled(true);
            mEventItem.setEnabled(true);
            if (mShareActionProvider != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Produces, for example, "<formatted date>: Concert in Club, 12345 Berlin".
                String text = Util.formatDate(mBeginDate.getTime(), getActivity()) + ": " +
                        mEvent + " in " + mEventLocation;
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_item_maps:
                // Uses the fields from the most recent onLoadFinished.
                showMap(mMapsUri);
                break;
            case R.id.menu_item_event:
                addEvent(mEvent, mEventLocation, mBeginDate, mEndDate);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    // DATALOADER Retrieves the data and fills the view.

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity());
        // Queries the single row for mGigID through the content provider URI built by GigContract.
        Uri uri = GigContract.GigEntry.buildGigIDUri(mGigID);
        loader.setUri(uri);
        loader.setProjection(DETAIL_COLUMNS);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves the views blank and the menu fields untouched.
        if (cursor.moveToFirst()) {
            Context context = getActivity();
            // The activity is null when the fragment is detached; the result is then ignored.
            if (context != null) {
                View rootView = getView();
                TextView event = (TextView) rootView.findViewById(R.id.detail_event_textview);
                TextView city = (TextView) rootView.findViewById(R.id.detail_city_textview);
                TextView date = (TextView) rootView.findViewById(R.id.detail_date_textview);
                TextView time = (TextView) rootView.findViewById(R.id.detail_time_textview);
                TextView location = (TextView) rootView.findViewById(R.id.detail_location_textview);
                TextView zip = (TextView) rootView.findViewById(R.id.detail_zip_textview);
                TextView info = (TextView) rootView.findViewById(R.id.detail_info_textview);
                String eventText = cursor.getString(COL_EVENT);
                String cityText = cursor.getString(COL_CITY);
                String dateStr = cursor.getString(COL_DATE);
                Date dateDate = GigContract.getDateFromDb(dateStr);
                String timeFrom = cursor.getString(COL_FROM);
                String timeTil = cursor.getString(COL_TIL);
                Date timeFromDate = Util.getDateFromTime(timeFrom);
                Date timeTilDate = Util.getDateFromTime(timeTil);
                // Both times are parsed from their stored strings and formatted together as one
                // range.
                String timeText = Util.formatTime(timeFromDate, timeTilDate, context);
                String locationText = cursor.getString(COL_LOCATION);
                String zipText = cursor.getString(COL_ZIP);
                String infoText = cursor.getString(COL_INFO);
                event.setText(eventText);
                city.setText(cityText);
                date.setText(Util.formatDate(dateDate, context));
                time.setText(timeText);
                location.setText(locationText);
                zip.setText(zipText);
                info.setText(infoText);
                // Placeholder values "-" and "tba" are dropped from the map query but kept in
                // mEventLocation below.
                mMapsUri = createGeoUri(cityText, zipText, locationText);
                mEvent = eventText;
                // For location "Club", zip "12345" and city "Berlin" this gives "Club, 12345
                // Berlin".
                mEventLocation = locationText + ", " + zipText + " " + cityText;
                // The date string is parsed again so that begin and end get separate Calendar
                // objects and changing one leaves the other unchanged.
                mBeginDate = Util.calendarFromDate(GigContract.getDateFromDb(dateStr));
                mBeginDate.set(Calendar.HOUR_OF_DAY, Util.getHours(timeFrom));
                mBeginDate.set(Calendar.MINUTE, Util.getMinutes(timeFrom));
                mEndDate = Util.calendarFromDate(GigContract.getDateFromDb(dateStr));
                // If the start time is later than the end time, the ending should be at the next
                // day. Add one day to the end date in this case.
                if (Util.getHours(timeFrom) > Util.getHours(timeTil)) {
                    mEndDate.add(Calendar.DAY_OF_MONTH, 1);
                }
                // The day is added before the time is set, so the end keeps the stored til time on
                // the following date.
                mEndDate.set(Calendar.HOUR_OF_DAY, Util.getHours(timeTil));
                mEndDate.set(Calendar.MINUTE, Util.getMinutes(timeTil));
                // Covers the case where the menu was created before the details arrived.
                safeinitializeMenuItems();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to clean up.
    }


    // PRIVATE HELPER METHODS

    // Creates a geo location uri from address info.
    public Uri createGeoUri(String city, String zip, String location) {
        // For location "tba", zip "12345" and city "Berlin" the query becomes "12345 Berlin"; the
        // city is always appended.
        String geoLoc = "";
        if (!location.equals("-") && !location.equals("tba")) {
            geoLoc += location + ", ";
        }
        if (!zip.equals("-") && !zip.equals("tba")) {
            geoLoc += zip + " ";
        }
        geoLoc += city;
        // appendQueryParameter encodes the address, giving a URI of the form geo:0,0?q=<encoded
        // address>.
        return Uri.parse(URI_GEO_STRING).buildUpon()
                .appendQueryParameter(GEO_QUERY_KEY, geoLoc).build();
    }

    // Launch Intent to view a map with Gig's location. Tries to make use of available map apps.
    private void showMap(Uri geoLocation) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(geoLocation);
        // When no installed app handles the intent nothing happens, and no error is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // Launch intent to create a new Calendar entry. Will show options dialog if multiple calendar
    // apps are installed.
    private void addEvent(String event, String location, Calendar beginDate, Calendar endDate) {
        // Debug log of both calendars before building the intent.
        Log.d("nk", "addEvent: " + beginDate.toString() + ", end: " + endDate.toString());
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // The item MIME type for a calendar event, so the intent resolves to apps that insert
        // events.
        intent.setType("vnd.android.cursor.item/event");
        // Begin and end are passed as epoch milliseconds taken from the calendars built in
        // onLoadFinished.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDate.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTimeInMillis());
        intent.putExtra(CalendarContract.Events.TITLE, event);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        // As in showMap, the intent is started only if some app can resolve it.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
