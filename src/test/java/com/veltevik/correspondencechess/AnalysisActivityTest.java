/*
 * Robolectric tests of the analysis screen, each opening a finished game that
 * CompletedGamesFixture stores and picks from its list. The helpers press a button or tap squares
 * and then run the main looper before reading anything. They read the board fragment's FEN, the
 * stone each square fragment holds, and the info dialog. The tests step through the scholar's mate
 * game, explore and undo moves, flip the board, read the game info, share the PGN, and check the
 * perspective of a game played with black.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    /**
     * Piece placement, the first FEN field, after 4. Qxf7 mate in the game the fixture stores
     * against Bob.
     */
    private static final String SCHOLARS_MATE_END = "r1bqkb1r/pppp1Qpp/2n2n2/4p3/2B1P3/8/PPPP1PPP/RNB1K1NR";

    private AnalysisActivity activity;

    private ChessboardFragment board() {
        return (ChessboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("chessboard fragment");
    }

    /** The placement of the pieces in the board's position. */
    private String placement() {
        return board().game.getFen().split(" ")[0];
    }

    private void click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Runs work posted to the main thread, so the assertions see the click's effects.
        ShadowLooper.idleMainLooper();
    }

    /** The stone code that the square's view shows. */
    private int shownStone(Square square) {
        // Each square's fragment is tagged by the square's name and keeps its stone in its
        // arguments; getInt gives 0 when the key is absent, and 0 is what the tests expect on
        // empty squares.
        return activity.getSupportFragmentManager().findFragmentByTag("Square Tag " + square.name())
                .getArguments().getInt("stone");
    }

    @Test
    public void opensAtTheFinalPositionAndStepsThroughTheGame() {
        // Row 0 is the newest game in the list: the scholar's mate won with white, stored with end
        // date 2000 against the other game's 1000.
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 0);
        assertEquals(SCHOLARS_MATE_END, placement());
        // -4 is the stone on f7 in the final position, the square where the mating queen stands.
        assertEquals(-4, shownStone(Square.F7));

        click(R.id.a_start_button);
        assertEquals(ChessVariant.REGULAR_3.getStartFen().split(" ")[0], placement());
        assertEquals(0, shownStone(Square.E4));
        // At the start position no move has been made, so the dialog shows two dashes.
        assertEquals("Last move: --", lastMoveInfo());
        click(R.id.a_next_button);
        assertEquals(-5, shownStone(Square.E4));
        assertEquals(0, shownStone(Square.E2));
        assertEquals("Last move: 1. e4", lastMoveInfo());
        // Next and then previous leaves only 1. e4 played, so the placement has just the white
        // e-pawn moved.
        click(R.id.a_next_button);
        click(R.id.a_previous_button);
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR", placement());
        click(R.id.a_end_button);
        assertEquals(SCHOLARS_MATE_END, placement());
        assertEquals(-4, shownStone(Square.F7));
        assertEquals("Last move: 4. Qxf7#", lastMoveInfo());
    }

    /** The last move that the game info dialog shows, the dialog closed again. */
    private String lastMoveInfo() {
        click(R.id.a_info_button);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        String lastMove = text(info, R.id.last_move);
        // Dismissed before returning, so each call leaves the screen without this dialog open.
        info.dismiss();
        return lastMove;
    }

    private void play(Square from, Square to) {
        // A move is two taps, the piece's square and then the target square.
        board().onSquareClicked(from);
        board().onSquareClicked(to);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void undoTakesBackTheLastExploredMoveOnly() {
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 0);
        click(R.id.a_start_button);
        play(Square.E2, Square.E4);
        play(Square.E7, Square.E5);
        assertEquals(5, shownStone(Square.E5));

        // Undo removes only the explored 1... e5: the black pawn is back on e7, while white's e4
        // played before it remains.
        click(R.id.a_undo_button);
        assertEquals(0, shownStone(Square.E5));
        assertEquals(5, shownStone(Square.E7));
        assertEquals(-5, shownStone(Square.E4));
    }

    @Test
    public void flipTurnsTheBoard() {
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 0);
        click(R.id.a_flip_button);
        // After flipping, the mating queen's stone -4 is expected on the square that
        // Square.rotate180 gives for f7.
        assertEquals(-4, shownStone(Square.rotate180(Square.F7)));
    }

    @Test
    public void gameInfoShowsTheResultAndTheTimeout() {
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 0);
        click(R.id.a_info_button);

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // In a finished game the side-to-move line holds the result, 1-0 because the player won
        // this game with white.
        assertEquals("Result: 1-0", text(info, R.id.side_to_move));
        // The fixture stores games of variant REGULAR_3, shown here as three days per move; the
        // message argument prints the actual text when the check fails.
        assertTrue(text(info, R.id.timeout), text(info, R.id.timeout).startsWith("Time per move: 3 days\n"));
    }

    private static String text(AlertDialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    @Test
    public void shareSendsTheGamesPgnText() {
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 0);
        click(R.id.a_share_button);

        // Sharing starts a chooser that wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String pgn = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(pgn, pgn.contains("[White \"Me\"]\n[Black \"Bob\"]\n[Result \"1-0\"]"));
        assertTrue(pgn, pgn.contains("1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7"));
        // The movetext ends with the result token after the last move.
        assertTrue(pgn, pgn.endsWith(" 1-0"));
    }

    @Test
    public void aGamePlayedWithBlackIsSeenFromBlack() {
        // Row 1 is the older game, the fool's mate the player lost with black, so the board must
        // not be shown from white's side.
        activity = CompletedGamesFixture.storeBothAndOpen(RuntimeEnvironment.getApplication(), 1);
        assertFalse(board().getWhitePerspectiveIfAllowed());
    }
}
