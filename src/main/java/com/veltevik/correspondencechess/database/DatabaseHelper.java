/*
 * Opens the app's SQLite file at schema version 1 and hands table creation and upgrades to
 * GamesTable. Raising the version passed to super triggers onUpgrade, which drops the table and
 * recreates it.
 */
package com.veltevik.correspondencechess.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class for all the database-related
 * operations.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "mobile_chess.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		GamesTable.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		GamesTable.upgrade(db, oldVersion, newVersion);
	}

}
