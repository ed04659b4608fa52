package com.veltevik.correspondencechess.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * All the functions related to the managing of
 * games in the database.
 */
public class GamesTable implements BaseColumns {

	public static final String TABLE_NAME = "completed_games";
	public static final String COL_LIGHT_PIECES = "light_pieces";
	public static final String COL_OPPONENT_NAME = "opponent_name";
	public static final String COL_GAME_RESULT = "game_result";
	public static final String COL_GAME_END_DATE = "game_end_date";
	public static final String COL_GAME_TYPE = "game_type";
	public static final String COL_GAME_STATE = "game_state";

	/**
	 * Creates the table that contains saved chess games.
	 * 
	 * @param db
	 *            SQLiteDatabase object
	 */
	public static void create(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(TABLE_NAME);
		builder.append("(");
		// The end date is unique because it is the key used to delete a single game.
		builder.append(_ID + " integer primary key autoincrement, ");
		builder.append(COL_LIGHT_PIECES + " integer, ");
		builder.append(COL_OPPONENT_NAME + " text not null, ");
		builder.append(COL_GAME_RESULT + " integer, ");
		builder.append(COL_GAME_END_DATE + " integer unique, ");
		builder.append(COL_GAME_TYPE + " integer, ");
		builder.append(COL_GAME_STATE + " text not null");
		builder.append(");");

        db.execSQL(builder.toString());
	}

	/**
	 * Upgrades a table in case that its configuration changes.
	 * 
	 * @param db
	 *            the SQLiteDatabase object
	 * @param oldVersion
	 *            version to upgrade from
	 * @param newVersion
	 *            version to upgrade to
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so every saved game is lost.
		Log.w(GamesTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}

}
