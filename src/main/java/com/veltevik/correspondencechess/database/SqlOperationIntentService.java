/*
 * Runs completed-game database writes on an IntentService worker thread. The intent's action
 * selects either an insert, built from extras keyed by column name, or a delete by end date. Both
 * go through CompletedGamesStore, and any other action throws IllegalArgumentException.
 */
package com.veltevik.correspondencechess.database;

import android.app.IntentService;
import android.content.Intent;

import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.chess.GameResult;

public class SqlOperationIntentService extends IntentService {

    public SqlOperationIntentService() {
        super("General database service thread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if ("com.veltevik.correspondencechess.insert_completed_game_records".equals(action)) {
            CompletedGame gameDescription = new CompletedGame();

            gameDescription.lightPieces = intent.getBooleanExtra(GamesTable.COL_LIGHT_PIECES, false);
            gameDescription.opponentName = intent.getStringExtra(GamesTable.COL_OPPONENT_NAME);
            // A missing result extra defaults to NOT_FINISHED, and a missing game type (below)
            // defaults to TRAINING.
            gameDescription.result = GameResult.fromCode(intent.getIntExtra(GamesTable.COL_GAME_RESULT, GameResult.NOT_FINISHED.getCode()));
            // The end time is stamped when the service handles the intent, not read from the
            // extras. It later serves as the row's unique key for deletion.
            gameDescription.endDate = System.currentTimeMillis();
            gameDescription.gameType = GameKind.fromId(intent.getIntExtra(GamesTable.COL_GAME_TYPE, GameKind.TRAINING.getKindId()));
            gameDescription.gameState = intent.getStringExtra(GamesTable.COL_GAME_STATE);

            new CompletedGamesStore(this).insert(gameDescription);
        } else if ("com.veltevik.correspondencechess.delete_completed_game_records".equals(action)) {
            // A missing extra gives 0, so the delete matches only a row whose end date is 0.
            long gameEndDate = intent.getLongExtra(GamesTable.COL_GAME_END_DATE, 0);
            new CompletedGamesStore(this).delete(gameEndDate);
        } else {
            throw new IllegalArgumentException("Unsupported action: " + action);
        }
    }

}
