/*
 * Fetches a page of gigs from a remote REST service on a background thread and replaces the
 * provider's stored gigs with it. doInBackground builds the request from the start date (in
 * GigContract's date format), the first result index and the maximum count, reads the whole
 * response as a JSON array and hands it to insertProvider. insertProvider maps each object to
 * ContentValues, then deletes all rows and bulk inserts the new ones through the content resolver.
 * Every failure is logged and swallowed, so the task returns null in all cases, and a failure
 * before the delete leaves the stored table as it was.
 */
package de.valvorio.nk.app.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.valvorio.nk.app.util.Util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GigRetrievalTask extends AsyncTask<Void, Void, Void> {

    private Date mStartDate;
    private int mFirstResultIndex;
    private int mMaxResultCount;
    private Context mContext;

    /**
     * Keys of each JSON object in the response; insertProvider copies each into the GigEntry
     * column of like meaning, e.g. "town" fills city and "booking" fills info.
     */
    public static final String GIG_ID = "id";
    public static final String CITY = "town";
    public static final String DATE = "date";
    public static final String CANCELLED = "cancelled";
    public static final String EVENT = "project";
    public static final String INFO = "booking";
    public static final String FROM = "from";
    public static final String TIL = "till";
    public static final String LOCATION = "location";
    public static final String NO_NK_GIG = "is_no_nk_gig";
    public static final String ZIP_CODE = "postcode";

    /**
     * The context is used only for its ContentResolver once the response has been parsed.
     */
    public GigRetrievalTask(Date startDate, int firstResultIndex, int maxResultCount, Context context) {
        mStartDate = startDate;
        mFirstResultIndex = firstResultIndex;
        mMaxResultCount = maxResultCount;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The numbers go in as plain text, as MessageFormat would group 1000 or more as "1,000".
        String urlString = MessageFormat.format("http://gigs.example/rest.php/v1.0/gigs/latest/{0}/{1}/{2}", GigContract.getDbDateString(mStartDate), String.valueOf(mFirstResultIndex), String.valueOf(mMaxResultCount));
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept","application/json");

            // For an HTTP error status getInputStream throws an IOException, which the general
            // catch below logs.
            InputStream instream = new BufferedInputStream(urlConnection.getInputStream());
            try {
                String result = Util.convertStreamToString(instream);
                Log.d("nk", result);

                // The body must be a top-level array; an object or invalid text throws
                // JSONException before anything is deleted.
                JSONArray json = new JSONArray(result);
                insertProvider(json);
            } finally {
                instream.close();
            }
        } catch (JSONException e) {
            // Catches are tried in order, so the general Exception handler only gets what these
            // two specific ones don't.
            Log.e("nk", "JSON interpretation failed. Wrong format or missing attributes!", e);
        } catch (IllegalArgumentException e) {
            Log.e("nk", "Interpretation of data failed. Wrong format?!", e);
        } catch (Exception e) {
            // Connection or I/O failure
            Log.e("nk", "Unable to retrieve gigs data.", e);
        } finally {
            // Runs on success and on every failure path, releasing the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    private void insertProvider(JSONArray jsonArray) throws JSONException {

        ContentResolver contentResolver = mContext.getContentResolver();

        // Insert the new gig information into the database
        Vector<ContentValues> cVVector = new Vector<>(jsonArray.length());
        // A missing key or wrong value type makes the getters throw JSONException, leaving the
        // loop before the delete, so a malformed response never replaces the stored gigs.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ContentValues gigValues = new ContentValues();

            long gigID = jsonObject.getLong(GIG_ID);
            String date = jsonObject.getString(DATE);
            String from = jsonObject.getString(FROM);
            String til = jsonObject.getString(TIL);
            String city = jsonObject.getString(CITY);
            String zipCode = jsonObject.getString(ZIP_CODE);
            String location = jsonObject.getString(LOCATION);
            String event = jsonObject.getString(EVENT);
            String info = jsonObject.getString(INFO);
            // Both flags are read as numbers and stored as integers; Gig later treats the stored
            // text "1" as set.
            long noNKGig = jsonObject.getLong(NO_NK_GIG);
            long cancelled = jsonObject.getLong(CANCELLED);

            gigValues.put(GigContract.GigEntry.COLUMN_GIG_ID, gigID);
            gigValues.put(GigContract.GigEntry.COLUMN_DATE, date);
            gigValues.put(GigContract.GigEntry.COLUMN_FROM, from);
            gigValues.put(GigContract.GigEntry.COLUMN_TIL, til);
            gigValues.put(GigContract.GigEntry.COLUMN_CITY, city);
            gigValues.put(GigContract.GigEntry.COLUMN_ZIP_CODE, zipCode);
            gigValues.put(GigContract.GigEntry.COLUMN_LOCATION, location);
            gigValues.put(GigContract.GigEntry.COLUMN_EVENT, event);
            gigValues.put(GigContract.GigEntry.COLUMN_INFO, info);
            gigValues.put(GigContract.GigEntry.COLUMN_NO_NK_GIG, noNKGig);
            gigValues.put(GigContract.GigEntry.COLUMN_CANCELLED, cancelled);

            cVVector.add(gigValues);
        }

        ContentValues[] cVArray = new ContentValues[cVVector.size()];
        cVArray = cVVector.toArray(cVArray);

        // delete old records and insert new ones
        contentResolver.delete(GigContract.GigEntry.CONTENT_URI, null, null);
        contentResolver.bulkInsert(GigContract.GigEntry.CONTENT_URI, cVArray);
    }
}
