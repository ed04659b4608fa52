/*
 * Turns a CompletedGame into column values and writes or deletes rows through the content resolver
 * on ChessContentProvider's table URI. It does not open the database directly, so the provider's
 * change notifications reach loaders watching that URI.
 */
package com.veltevik.correspondencechess.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * A class that contains helper methods to store completed games in a database.
 */
public class CompletedGamesStore {

    private Context context;

	public CompletedGamesStore(Context context) {
        this.context = context;
	}

    public void insert(CompletedGame game) {
        ContentValues values = new ContentValues();

        values.put(GamesTable.COL_LIGHT_PIECES, game.lightPieces);
        values.put(GamesTable.COL_OPPONENT_NAME, game.opponentName);
        // Enums are stored as their numeric codes, so result and gameType must be non-null.
        values.put(GamesTable.COL_GAME_RESULT, game.result.getCode());
        values.put(GamesTable.COL_GAME_END_DATE, game.endDate);
        values.put(GamesTable.COL_GAME_TYPE, game.gameType.getKindId());
        values.put(GamesTable.COL_GAME_STATE, game.gameState);

        context.getContentResolver().insert(ChessContentProvider.CONTENT_URI, values);
    }

    /**
     * The end-date column is unique, so at most one row matches.
     */
    public void delete(long gameEndDate) {
        context.getContentResolver().delete(ChessContentProvider.CONTENT_URI,
                GamesTable.COL_GAME_END_DATE + "=?", new String[] {Long.toString(gameEndDate)});
    }

}
