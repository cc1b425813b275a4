/*
 * Serves the gigs table through content URIs: a UriMatcher sorts each URI into the list, a local
 * row id, a server gig id or a search, and query builds the matching selection, while insert,
 * delete, update and bulkInsert accept only the list URI. Every read and write goes through the
 * GigDBHelper created in onCreate. Writes call notifyChange on the URI they were given, and query
 * registers each cursor with setNotificationUri, so observers can reload after a change. The
 * retrieval task drives it by deleting all rows and then bulk inserting the fresh list.
 */
package de.valvorio.nk.app.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class GigProvider extends ContentProvider {

    // The URI Matcher used by this content provider.
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private GigDBHelper mOpenHelper;

    /**
     * Match codes returned by sUriMatcher and used only in this class's switches; they just need
     * to be distinct.
     */
    private static final int GIGS = 100;
    private static final int GIG_ENTRY_ID = 101;
    private static final int GIG_ID = 102;
    private static final int SEARCH = 200;

    /**
     * Dates are stored as yyyy-MM-dd text, so this text comparison selects the same rows a date
     * comparison would.
     */
    private static final String sGigsWithStartDateSelection =
            GigContract.GigEntry.COLUMN_DATE + " >= ? ";

    private static final String sGigWithIDSelection =
            GigContract.GigEntry._ID + " = ? ";
    private static final String sGigWithGigIDSelection =
            GigContract.GigEntry.COLUMN_GIG_ID + " = ? ";

    /**
     * Five placeholders, one per column, all filled with the same pattern by getSearchSelection; a
     * row matches if any of the five columns contains the term.
     */
    private static final String sSearchSelection =
            GigContract.GigEntry.COLUMN_CITY + " LIKE ? OR " +
            GigContract.GigEntry.COLUMN_EVENT + " LIKE ? OR " +
            GigContract.GigEntry.COLUMN_INFO + " LIKE ? OR " +
            GigContract.GigEntry.COLUMN_LOCATION + " LIKE ? OR " +
            GigContract.GigEntry.COLUMN_ZIP_CODE + " LIKE ?";

    private static UriMatcher buildUriMatcher() {
        // 1) The code passed into the constructor represents the code to return for the root
        // URI.  It's common to use NO_MATCH as the code for this case.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 2) Use the addURI function to match each of the types.  Use the constants from
        // GigContract to help define the types to the UriMatcher.
        final String authority = GigContract.CONTENT_AUTHORITY;
        matcher.addURI(authority, GigContract.PATH_GIGS, GIGS);
        // "#" accepts only a numeric segment and "*" any segment, so .../gigs/gig_id/42 does not
        // fit this pattern (gig_id is not a number) and reaches the GIG_ID entry instead.
        matcher.addURI(authority, GigContract.PATH_GIGS + "/#", GIG_ENTRY_ID);
        matcher.addURI(authority, GigContract.PATH_GIGS + "/" + GigContract.PATH_GIG_ID + "/#", GIG_ID);
        matcher.addURI(authority, GigContract.PATH_GIGS + "/" + GigContract.PATH_SEARCH + "/*", SEARCH);

        // 3) Return the new matcher!
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Opening is deferred: SQLiteOpenHelper creates or opens the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new GigDBHelper(getContext());
        return false;
    }

    private String[] getSearchSelection(String searchTerm) {
        // For "jazz" this gives "%jazz%", so LIKE matches the term anywhere in a column; a % or _
        // inside the term also acts as a wildcard, and SQLite's LIKE ignores ASCII case by
        // default.
        String newSearchTerm = "%" + searchTerm + "%";
        return new String[] {newSearchTerm, newSearchTerm, newSearchTerm, newSearchTerm, newSearchTerm};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Here's the switch statement that, given a URI, will determine what kind of request it is,
// and query the database accordingly.
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            // "gigs"
            case GIGS: {
                retCursor = getGigs(uri, projection, sortOrder);
                break;
            }
            case GIG_ENTRY_ID: {
                // The row id is parsed from the last path segment and passed as a bound argument
                // rather than spliced into the SQL.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        GigContract.GigEntry.TABLE_NAME,
                        projection,
                        sGigWithIDSelection,
                        new String[] {Long.valueOf(GigContract.GigEntry.getIDFromUri(uri)).toString()},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case GIG_ID: {
                // Same lookup as above, but against the server gig id column.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        GigContract.GigEntry.TABLE_NAME,
                        projection,
                        sGigWithGigIDSelection,
                        new String[] {Long.valueOf(GigContract.GigEntry.getGigIDFromUri(uri)).toString()},
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case SEARCH: {
                // The term is the last path segment, already URI-decoded by Uri.
                String searchTerm = GigContract.GigEntry.getSearchTermFromUri(uri);
                String[] searchArgs = getSearchSelection(searchTerm);

                retCursor = mOpenHelper.getReadableDatabase().query(
                        GigContract.GigEntry.TABLE_NAME,
                        projection,
                        sSearchSelection,
                        searchArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }

        // Lets the returned cursor be told when notifyChange is called for this URI, so a list
        // built on it can re-query.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public String getType(Uri uri) {
        // List and search URIs return rows of many gigs; the two id URIs return a single row.
        switch (sUriMatcher.match(uri)) {
            case GIGS:
            case SEARCH:
                return GigContract.GigEntry.CONTENT_TYPE;
            case GIG_ENTRY_ID:
                return GigContract.GigEntry.CONTENT_ITEM_TYPE;
            case GIG_ID:
                return GigContract.GigEntry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case GIGS: {
                long _id = db.insert(GigContract.GigEntry.TABLE_NAME, null, contentValues);
                // db.insert returns -1 on failure, so any non-positive id raises SQLException and
                // no change is announced.
                if (_id > 0) {
                    returnUri = GigContract.GigEntry.buildDataIDUri(_id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("nk", "delete requested: " + uri.toString());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnInt;
        // Passing "1" rather than null as the where clause makes SQLite report how many rows it
        // removed, so deleting every row still returns a real count.
        if (selection == null) {
            selection = "1";
        }

        switch (match) {
            case GIGS: {
                returnInt = db.delete(GigContract.GigEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // Observers are told only when rows were actually removed.
        if (returnInt != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return returnInt;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnInt = 0;
        switch (match) {
            case GIGS: {
                // The caller's selection is passed as is; a null selection updates every row.
                returnInt = db.update(GigContract.GigEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        if (returnInt != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return returnInt;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.d("nk", "Bulk insert: " + uri.toString());
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnCount = 0;
        switch (match) {
            case GIGS:
                // All rows go in one transaction so the batch commits at once; a row whose insert
                // returns -1 is skipped and not counted, and the rest still commit because
                // setTransactionSuccessful runs after the loop.
                db.beginTransaction();

                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(GigContract.GigEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // One notification for the whole batch, sent after commit, even when no row was
                // inserted.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // The base implementation calls insert once per value, which throws for any URI
                // other than the list URI.
                returnCount = super.bulkInsert(uri, values);
                break;
        }

        return returnCount;
    }

    private Cursor getGigs(Uri uri, String[] projection, String sortOrder) {
        // Null when the URI has no date parameter, in which case every row is returned.
        String startDate = GigContract.GigEntry.getStartDateFromUri(uri);
        String[] selectionArgs;
        String selection;

        if (startDate == null) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = sGigsWithStartDateSelection;
            selectionArgs = new String[] {startDate};
        }

        return mOpenHelper.getReadableDatabase().query(
                GigContract.GigEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }
}
