package com.veltevik.correspondencechess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.database.CompletedGame;
import com.veltevik.correspondencechess.database.CompletedGamesStore;
import com.veltevik.correspondencechess.database.SavedGamesDialogFragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Finished correspondence games stored as the app stores them, and the list that shows them. */
public final class CompletedGamesFixture {

    public static final String PLAYER = "Me";

    /**
     * From and to squares in pairs: four half-moves.
     */
    public static final Square[] FOOLS_MATE = {Square.F2, Square.F3, Square.E7, Square.E5,
            Square.G2, Square.G4, Square.D8, Square.H4};

    public static final Square[] SCHOLARS_MATE = {Square.E2, Square.E4, Square.E7, Square.E5,
            Square.D1, Square.H5, Square.B8, Square.C6, Square.F1, Square.C4, Square.G8, Square.F6,
            Square.H5, Square.F7};

    private CompletedGamesFixture() {
    }

    /** Stores a game that ends in mate by the side that made the last of the given moves. */
    public static void store(Context context, String opponent, boolean lightPieces, long endDate,
                             Square... moves) {
        // White's name is the player's when he has the light pieces, otherwise the opponent's.
        ChessTurn turn = new ChessTurn(ChessVariant.REGULAR_3, lightPieces ? PLAYER : opponent);
        turn.setRoundAndWhiteElo(1, "", "1200");
        turn.setBlackElo("", "1300");
        ChessPosition position = ChessPosition.createPosition(ChessVariant.REGULAR_3.getStartFen());
        // Squares are read in pairs, so an odd count throws at moves[i + 1].
        for (int i = 0; i < moves.length; i += 2) {
            turn.addMove(position.findMove(moves[i], moves[i + 1], 0), "");
        }
        // True when the count of half-moves is odd: FOOLS_MATE gives 8 / 2 = 4, false;
        // SCHOLARS_MATE gives 14 / 2 = 7, true.
        boolean whiteMated = moves.length / 2 % 2 == 1;
        // With the games that storeBoth stores, this passes PLAYER in both cases.
        turn.setGameEnd(GameEnding.CHECKMATE, whiteMated == lightPieces ? PLAYER : opponent, "");

        CompletedGame game = new CompletedGame();
        game.lightPieces = lightPieces;
        game.opponentName = opponent;
        // The result is taken from the turn, so the row's result agrees with the stored game
        // state.
        game.result = turn.getPgnHeader().getResult();
        game.endDate = endDate;
        game.gameType = GameKind.CORRESPONDENCE;
        game.gameState = turn.toJsonString();
        new CompletedGamesStore(context).insert(game);
    }

    /** Shows the completed-games dialog over an activity and waits for its rows. */
    public static ListView showList(Activity activity, int rows) {
        // "sgdf3" is the tag under which MainActivityTest also finds this dialog.
        SavedGamesDialogFragment.newInstance(PLAYER).show(activity.getFragmentManager(), "sgdf3");
        ShadowLooper.idleMainLooper();
        // The looper was idled first so the dialog exists and has a view to search.
        ListView list = ((SavedGamesDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("sgdf3")).getDialog().findViewById(android.R.id.list);
        awaitRows(list, rows);
        return list;
    }

    /** Waits for the list's loader, which runs on a background thread. */
    public static void awaitRows(ListView list, int rows) {
        // The adapter stays null until the loader delivers, so both checks are needed.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows,
                "The list did not show " + rows + " rows");
    }

    public static void await(BooleanSupplier condition, String failure) {
        // 500 rounds of 20 ms allow about ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling each round delivers what the background loader posted to the main thread.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of cutting the wait short unnoticed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(failure);
    }

    /** Taps a row of the list and returns the intent that the tap starts. */
    public static Intent tap(Activity activity, ListView list, int row) {
        // A row view is built from the adapter for the click; row number and id are both the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Null if the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Stores a game lost with black and, after it, a game won with white. */
    public static void storeBoth(Context context) {
        // End dates 1000 and 2000 make Bob's game the newer one, listed first.
        store(context, "Ann", false, 1000, FOOLS_MATE);
        store(context, "Bob", true, 2000, SCHOLARS_MATE);
    }

    /** Stores the two games and opens one from the list, where the newest comes first. */
    public static AnalysisActivity storeBothAndOpen(Context context, int row) {
        storeBoth(context);
        // A plain activity only hosts the dialog and catches the intent the tap starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = tap(host, showList(host, 2), row);
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return analysis;
    }
}
