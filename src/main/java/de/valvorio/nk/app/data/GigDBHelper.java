/*
 * Creates the SQLite gigs table from the contract's column names and, when the version changes,
 * drops and recreates it, discarding every stored gig. The provider reaches the database only
 * through this helper.
 */
package de.valvorio.nk.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GigDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "gigs.db";

    private static final int DATABASE_VERSION = 1;

    public GigDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is the local row id, gig_id the server id; every other column is NOT NULL, so a row
        // missing any of them fails to insert (db.insert returns -1). The table-level constraint
        // asks SQLite to resolve a duplicate gig_id by replacing the older row.
        final String SQL_CREATE_GIG_TABLE = "CREATE TABLE " +
                GigContract.GigEntry.TABLE_NAME + " ( " +
                GigContract.GigEntry._ID + " INTEGER PRIMARY KEY, " +
                GigContract.GigEntry.COLUMN_GIG_ID + " INTEGER UNIQUE NOT NULL, " +
                GigContract.GigEntry.COLUMN_CITY +  " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_EVENT + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_DATE + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_FROM + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_TIL + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_LOCATION + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_ZIP_CODE + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_INFO + " TEXT NOT NULL, " +
                GigContract.GigEntry.COLUMN_NO_NK_GIG + " INTEGER NOT NULL, " +
                GigContract.GigEntry.COLUMN_CANCELLED + " INTEGER NOT NULL, " +
                "UNIQUE (" + GigContract.GigEntry.COLUMN_GIG_ID + ") ON CONFLICT REPLACE );";

        db.execSQL(SQL_CREATE_GIG_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first is required because onCreate's CREATE TABLE fails if the table already
        // exists.
        db.execSQL("DROP TABLE IF EXISTS " + GigContract.GigEntry.TABLE_NAME);
        onCreate(db);
    }
}
