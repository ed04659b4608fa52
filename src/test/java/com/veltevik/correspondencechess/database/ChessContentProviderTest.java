/*
 * Drives ChessContentProvider through the application's ContentResolver under Robolectric:
 * inserts, a sorted list query, a single-row query and a delete by the returned row URI, and
 * rejection of a URI path the provider does not match.
 */
package com.veltevik.correspondencechess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.veltevik.correspondencechess.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessContentProviderTest {

    /**
     * Builds a games row in which only the opponent name and end date vary; the other columns get
     * fixed values.
     */
    private static ContentValues game(String opponent, long endDate) {
        ContentValues values = new ContentValues();
        values.put(GamesTable.COL_LIGHT_PIECES, 1);
        values.put(GamesTable.COL_OPPONENT_NAME, opponent);
        values.put(GamesTable.COL_GAME_RESULT, 0);
        values.put(GamesTable.COL_GAME_END_DATE, endDate);
        values.put(GamesTable.COL_GAME_TYPE, 0);
        values.put(GamesTable.COL_GAME_STATE, "{}");
        return values;
    }

    @Test
    public void storesListsAndDeletesGamesThroughTheDeclaredProvider() {
        // Confirms Robolectric built the app's own application class, so the resolver calls below
        // reach the provider without this test registering it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = resolver.insert(ChessContentProvider.CONTENT_URI, game("Ann", 100));
        resolver.insert(ChessContentProvider.CONTENT_URI, game("Bob", 200));

        // Sorting on end date descending puts Bob (200) before Ann (100).
        try (Cursor c = resolver.query(ChessContentProvider.CONTENT_URI, null, null, null,
                GamesTable.COL_GAME_END_DATE + " DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Bob", c.getString(c.getColumnIndexOrThrow(GamesTable.COL_OPPONENT_NAME)));
        }
        try (Cursor c = resolver.query(first, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // Deleting by the row URI from the first insert removes one row, leaving only Bob's.
        assertEquals(1, resolver.delete(first, null, null));
        try (Cursor c = resolver.query(ChessContentProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownUri() {
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.veltevik.correspondencechess.provider/other"), game("Ann", 1));
    }
}
