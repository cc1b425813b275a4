/*
 * Holds the content authority, paths, column names and URI builders that the provider, the
 * database helper and the retrieval task share, plus the date text format used both for stored
 * dates and for the request URL. Builders and getters come in pairs: a URI made by a build method
 * is sorted by the provider's matcher and taken apart again by the matching getter, so a change to
 * a path layout must be made in the builder, the getter and the provider's matcher together.
 */
package de.valvorio.nk.app.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GigContract {
    public static final String CONTENT_AUTHORITY = "de.valvorio.nk.app";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_GIGS = "gigs";
    public static final String PATH_SEARCH = "search";
    public static final String PATH_GIG_ID = "gig_id";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Produces yyyy-MM-dd text, so stored dates sort and compare as plain text in calendar order,
     * which the provider's start-date selection relies on. A new formatter per call keeps
     * SimpleDateFormat, which is not thread-safe, from being shared between the background task
     * and other callers.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDbDateString(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not parse; Gig checks for null before it derives begin and
     * end times from the date.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromDb(String dateText) {
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = dbDateFormat.parse(dateText);
        } catch (  ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * These column names must match the table built in GigDBHelper and the keys filled in by
     * GigRetrievalTask.insertProvider.
     */
    public static final class GigEntry implements BaseColumns {
        public static final String TABLE_NAME = "gigs";

        public static final String COLUMN_GIG_ID = "gig_id";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_EVENT = "event";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_FROM = "time_from";
        public static final String COLUMN_TIL = "time_til";
        public static final String COLUMN_LOCATION = "location";
        public static final String COLUMN_ZIP_CODE = "zip_code";
        public static final String COLUMN_INFO = "info";
        public static final String COLUMN_NO_NK_GIG = "no_nk_gig";
        public static final String COLUMN_CANCELLED = "cancelled";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GIGS).build();
        public static final Uri GIG_ID_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GIGS).appendPath(PATH_GIG_ID).build();
        public static final Uri SEARCH_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GIGS).appendPath(PATH_SEARCH).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE  + "/" + CONTENT_AUTHORITY + "/" + PATH_GIGS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE  + "/" + CONTENT_AUTHORITY + "/" + PATH_GIGS;

        /**
         * For row id 5 this yields .../gigs/5, which the provider matches as a local row id (_ID),
         * not a server gig id.
         */
        public static Uri buildDataIDUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * For id 42 this yields .../gigs/gig_id/42, which the provider matches against the server
         * gig id column; getGigIDFromUri reads the trailing 42 back.
         */
        public static Uri buildGigIDUri(long id) {
            return GIG_ID_URI.buildUpon().appendPath(Long.valueOf(id).toString()).build();
        }

        /**
         * The date rides as a query parameter, not a path segment, so the URI still matches the
         * plain gigs path and getGigs picks it up.
         */
        public static Uri buildStartDateUri(String date) {
            return CONTENT_URI.buildUpon().appendQueryParameter(COLUMN_DATE, date).build();
        }

        public static Uri buildSearchUri(String searchTerm) {
            return SEARCH_URI.buildUpon().appendPath(searchTerm).build();
        }

        public static long getIDFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }

        public static String getStartDateFromUri(Uri uri) {
            return uri.getQueryParameter(COLUMN_DATE);
        }

        public static String getSearchTermFromUri(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static long getGigIDFromUri(Uri uri) {
            return getIDFromUri(uri);
        }
    }
}
