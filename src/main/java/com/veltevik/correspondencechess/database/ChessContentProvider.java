/*
 * Exposes the completed-games table through a content provider. Each URI matches either the whole
 * table (code 1) or one row, with its numeric id appended to the path (code 2). Every operation
 * gets the database from DatabaseHelper and dispatches on the matched code. After a write, it
 * notifies the content resolver so that cursors registered by query can reload. Inserts are
 * accepted only on the table URI, and unmatched URIs throw IllegalArgumentException.
 */
package com.veltevik.correspondencechess.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ChessContentProvider extends ContentProvider {

	/**
	 * This is the table URI, matched as code 1. Appending a row id, as in .../completed_games/5,
	 * gives a code-2 URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.veltevik.correspondencechess.provider"
            + "/" + GamesTable.TABLE_NAME);
	
	private static final UriMatcher uriMatcher;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the whole table. Code 2 is one row, and "#" matches only a numeric last
		// segment.
		uriMatcher.addURI("com.veltevik.correspondencechess.provider", GamesTable.TABLE_NAME, 1);
		uriMatcher.addURI("com.veltevik.correspondencechess.provider", GamesTable.TABLE_NAME + "/#", 2);
	}
	
	private DatabaseHelper dbHelper;
	
	@Override
	public boolean onCreate() {
        // This only builds the helper. The database file is opened on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
		return true;
	}

    /**
     * Inserts a new row of data and returns its <code>Uri</code>.
     */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long insertId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
			case 1 :
				insertId = db.insert(GamesTable.TABLE_NAME, null, values);
				// SQLiteDatabase.insert returns -1 when the row is rejected, for example for an
				// end date already in the table, whose game_end_date column is unique. That case
				// throws SQLException instead of returning a URI.
				if (insertId > -1) {
		            Uri tempUri = ContentUris.withAppendedId(uri, insertId);
		            // The notification goes to the new row's URI, which is also the URI returned
		            // to the caller.
		            getContext().getContentResolver().notifyChange(tempUri, null);
		            return tempUri;
				}
				throw new SQLException("Could not insert into table for uri: " + uri);
			default :
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

    /**
     * Queries the data provider for multiple rows at once, or a single row in
     * particular.
     */
	@SuppressWarnings("deprecation")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            // If the writable open fails, the query falls back to a connection that may be
            // read-only, since reading is all it needs.
            db = dbHelper.getReadableDatabase();
        }

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String sort = null;
		
		switch (uriMatcher.match(uri)) {
			case 2 :
				// Case 2 has no break. It adds the id condition, which the builder ANDs with any
				// caller selection, and then runs case 1 to take the caller's sort order.
				queryBuilder.appendWhere(GamesTable._ID + "=" + uri.getLastPathSegment());
			case 1 :
				sort = sortOrder;
				break;
			default :
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
	    queryBuilder.setTables(GamesTable.TABLE_NAME);
	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sort);
	    // Registering the queried URI lets notifyChange from insert, update or delete tell
	    // observers such as a CursorLoader to reload.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    
		return cursor;
	}

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int updateCount = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 2:
                String value = uri.getLastPathSegment();

                // For a row URI, the id is written into the where clause and ANDed with any extra
                // selection. selectionArgs are passed only when a selection exists, because the id
                // itself needs no placeholder.
                String where = TextUtils.isEmpty(selection) ? GamesTable._ID + "=" + value :
                        GamesTable._ID + "=" + value + " and " + selection;

                updateCount = db.update(GamesTable.TABLE_NAME, values, where,
                        TextUtils.isEmpty(selection) ? null : selectionArgs);
                break;
            case 1:
                updateCount = db.update(GamesTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified even when updateCount is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    /**
     * Deletes a single row or multiple rows, as requested.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String value;
        String where;

        switch (uriMatcher.match(uri)) {
            case 2:
                value = uri.getLastPathSegment();

                where = TextUtils.isEmpty(selection) ? GamesTable._ID + "=" + value :
                        GamesTable._ID + "=" + value + " and " + selection;

                // This uses the same id-plus-selection rule as update.
                deleteCount = db.delete(GamesTable.TABLE_NAME, where,
                        TextUtils.isEmpty(selection) ? null : selectionArgs);
                break;
            case 1:
                deleteCount = db.delete(GamesTable.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
	public String getType(Uri uri) {
		// Code 1 returns the directory MIME type and code 2 the single-item type, both built on
		// the table name.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.com.veltevik.correspondencechess.provider." + GamesTable.TABLE_NAME;
		case 2:
			return "vnd.android.cursor.item/vnd.com.veltevik.correspondencechess.provider." + GamesTable.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
}
