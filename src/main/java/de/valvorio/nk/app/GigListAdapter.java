/*
 * Binds the rows of a cursor to list_item_gig views. The column indices come from the COL_
 * constants of GigListFragment, so that fragment's projection must keep their order. newView
 * inflates an empty row, and bindView fills in the event, the city and a date shown in the
 * device's format.
 */
package de.valvorio.nk.app;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.valvorio.nk.app.data.GigContract;
import de.valvorio.nk.app.util.Util;

/**
 * Shows event, city and date of each gig in a cursor over {@link GigListFragment#GIG_COLUMNS}.
 */

public class GigListAdapter extends CursorAdapter {

    public GigListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    // The server's gig id of the row at the given position.
    public long getGigId(int position) {
        // getItem moves the adapter's cursor to the position and returns that same cursor, so the
        // read below takes this row's value.
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getLong(GigListFragment.COL_GIG_ID);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false applies the list's layout params but leaves
        // attaching the row to the ListView.
        return LayoutInflater.from(context).inflate(R.layout.list_item_gig, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.list_item_event_textview))
                .setText(cursor.getString(GigListFragment.COL_EVENT));
        ((TextView) view.findViewById(R.id.list_item_city_textview))
                .setText(cursor.getString(GigListFragment.COL_CITY));
        ((TextView) view.findViewById(R.id.list_item_date_textview))
                .setText(Util.formatDate(GigContract.getDateFromDb(
                        cursor.getString(GigListFragment.COL_DATE)), context));
    }
}
