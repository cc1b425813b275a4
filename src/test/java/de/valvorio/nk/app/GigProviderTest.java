/*
 * Tests the gig content provider through the ContentResolver. It covers the uri that insert
 * returns, the replacement of a repeated gig id in a bulk insert, and search over the info and zip
 * columns. It also checks updates and deletes by selection, how Gig reads its flags and times, and
 * the UnsupportedOperationException for uris it does not know.
 */
package de.valvorio.nk.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.net.Uri;

import de.valvorio.nk.app.data.Gig;
import de.valvorio.nk.app.data.GigContract.GigEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

public class GigProviderTest extends AppBase {

    @Test
    public void insertReturnsUriOfNewRow() {
        store(gig(10, 1, "First", "Bonn"));
        Uri uri = mResolver.insert(GigEntry.CONTENT_URI, gig(20, 2, "Second", "Köln"));
        // Querying the returned uri finds only the new row, not gig 10, and so does the uri built
        // from gig id 20.
        assertEquals(asList(20L), gigIds(uri));
        assertEquals(asList(20L), gigIds(GigEntry.buildGigIDUri(20)));
        assertEquals(GigEntry.CONTENT_ITEM_TYPE, mResolver.getType(uri));
        assertEquals(GigEntry.CONTENT_TYPE, mResolver.getType(GigEntry.CONTENT_URI));
    }

    @Test
    public void bulkInsertReplacesRepeatedGigId() {
        // The count is 3, one per value set, although gig 1 appears twice.
        assertEquals(3, mResolver.bulkInsert(GigEntry.CONTENT_URI, new ContentValues[] {
                gig(1, 1, "Old", "Bonn"), gig(2, 2, "Other", "Köln"), gig(1, 3, "New", "Bonn")}));
        assertEquals(asList(1L, 2L), gigIds(GigEntry.CONTENT_URI));
        // "New" is found and "Old" is not, so the later values for gig id 1 replaced the earlier
        // ones.
        assertEquals(asList(1L), gigIds(GigEntry.buildSearchUri("New")));
        assertEquals(asList(), gigIds(GigEntry.buildSearchUri("Old")));
    }

    @Test
    public void searchMatchesInfoAndZipCode() {
        store(gig(1, 1, "A", "Bonn", "Club", "53111", "20:00", "23:00"),
                gig(2, 1, "B", "Köln", "Club", "50667", "20:00", "23:00"));
        // A partial zip matches: "506" is part of 50667 but not of 53111.
        assertEquals(asList(2L), gigIds(GigEntry.buildSearchUri("506")));
        // "info 1" finds "Info 1" despite the case, and not "Info 2".
        assertEquals(asList(1L), gigIds(GigEntry.buildSearchUri("info 1")));
    }

    @Test
    public void updateAndDeleteChangeMatchingRows() {
        store(gig(1, 1, "A", "Bonn"), gig(2, 1, "B", "Köln"));
        ContentValues values = new ContentValues();
        values.put(GigEntry.COLUMN_CITY, "Bonn");
        assertEquals(1, mResolver.update(GigEntry.CONTENT_URI, values,
                GigEntry.COLUMN_GIG_ID + " = ?", new String[] {"2"}));
        // After the update, both gigs have the city Bonn, so the search finds them both.
        assertEquals(asList(1L, 2L), gigIds(GigEntry.buildSearchUri("Bonn")));
        assertEquals(1, mResolver.delete(GigEntry.CONTENT_URI,
                GigEntry.COLUMN_GIG_ID + " = ?", new String[] {"1"}));
        assertEquals(asList(2L), gigIds(GigEntry.CONTENT_URI));
    }

    @Test
    public void gigKeepsFlagsAndTimes() {
        // The assertions below show that "1" sets cancelled and "0" leaves noNKGig false.
        Gig gig = new Gig("2030-06-21", "22:00", "01:30", "Club", "Bonn", "53111", "A", "info",
                "1", "0", RuntimeEnvironment.getApplication());
        assertTrue(gig.cancelled);
        assertFalse(gig.noNKGig);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("2030-06-21 22:00", format.format(gig.dateBegin));
        // 01:30 is earlier than 22:00, so the end moves to the next day, 2030-06-22.
        assertEquals("2030-06-22 01:30", format.format(gig.dateEnd));
    }

    @Test
    public void unknownUriIsRefused() {
        // Two extra path segments give a uri that none of the provider's patterns match.
        Uri unknown = GigEntry.CONTENT_URI.buildUpon().appendPath("x").appendPath("y").build();
        try {
            mResolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().contains(unknown.toString()));
        }
        try {
            // The data-id uri is refused for insert, with an "Unknown uri" message.
            mResolver.insert(GigEntry.buildDataIDUri(1), gig(1, 1, "A", "Bonn"));
            fail();
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().contains("Unknown uri"));
        }
    }
}
