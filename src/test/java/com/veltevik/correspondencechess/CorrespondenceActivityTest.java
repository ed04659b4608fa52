/*
 * End-to-end Robolectric tests of the correspondence screen, driving whole matches through the
 * application's TurnBasedService. Both participants play on this device and take turns through the
 * next game button or the game lists. Helpers tap square fragments with touch events and click
 * buttons and dialog buttons, each followed by a run of the main looper. They also decode the
 * first match's data to check what was submitted. Color and variant preferences are set before the
 * screen starts. The tests cover resignation, mate, draw offers and claims, a win on time, taking
 * back a pending move and flipping, and check that finished games reach the database service.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.games.TurnBasedService;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.ColorChoice;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.database.ChessContentProvider;
import com.veltevik.correspondencechess.database.GamesTable;
import com.veltevik.correspondencechess.database.SqlOperationIntentService;
import com.veltevik.correspondencechess.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class CorrespondenceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Started from an explicit intent that the manifest must resolve, as Android starts it. */
    private ActivityController<CorrespondenceActivity> start() {
        // An explicit intent is checked against the package manager first, so a screen missing
        // from the manifest fails here rather than starting anyway under Robolectric.
        Intent intent = new Intent(app, CorrespondenceActivity.class);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<CorrespondenceActivity> controller =
                Robolectric.buildActivity(CorrespondenceActivity.class, intent).setup();
        // Runs work the activity posted during setup before the test inspects it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private CorrespondenceActivity open() {
        return start().get();
    }

    private static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each square is tapped by an ACTION_DOWN at (2, 2) sent to its fragment's view, with down and
     * event time both now. Two taps make a move, and a single tap on a pending move's target takes
     * it back, as the last test shows.
     */
    private static void play(CorrespondenceActivity activity, Square... squares) {
        for (Square square : squares) {
            long now = SystemClock.uptimeMillis();
            activity.getSupportFragmentManager().findFragmentByTag("Square Tag " + square.name())
                    .getView().dispatchTouchEvent(
                            MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
            ShadowLooper.idleMainLooper();
        }
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.info_panel_content_text_view)).getText()
                .toString();
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the newest dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ChessTurn matchData() {
        // Reads the first match the service holds and decodes its data bytes, so assertions see
        // what was submitted rather than what the screen shows.
        return ChessTurn.fromBytes(
                TurnBasedService.getInstance(app).getMatches().get(0).getData());
    }

    /** Writes a note in the messages screen, which hands it back as its result. */
    private void writeNote(CorrespondenceActivity activity, String note) {
        click(activity, R.id.c_message_button);
        // The message button starts the messages screen for a result; the same intent builds that
        // screen, so it gets the extras the correspondence screen sent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MessagesActivity messages =
                Robolectric.buildActivity(MessagesActivity.class, request).setup().get();
        click(messages, R.id.message_add);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.message_edit_text)).setText(note);
        ok(dialog);
        // The messages screen's result is fed back as RESULT_OK against the original request,
        // which hands the note to the correspondence screen's result handling.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                shadowOf(messages).getResultIntent());
    }

    @Test
    public void bothParticipantsPlayANewGameOnThisDeviceUntilAResignationStoresIt() {
        // Set before the screen starts, so the new game is white and of variant REGULAR_3.
        AppPreferences.setNewGameColor(app, ColorChoice.WHITE);
        AppPreferences.setNewGameVariant(app, ChessVariant.REGULAR_3);
        CorrespondenceActivity activity = open();
        String player = AppPreferences.getHumanPlayerName(app);
        assertEquals(app.getString(R.string.g_you_are_signed_in) + " " + player + ".",
                ((TextView) activity.findViewById(R.id.google_plus_info_text_view)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpg_features_layout).getVisibility());

        // New game: the player plays white and moves first.
        click(activity, R.id.clickable_multiplayer_new_game);
        ok(latestDialog());
        assertTrue(info(activity), info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        // The move stays pending until submit is pressed.
        play(activity, Square.E2, Square.E4);

        // Signing out takes the match and its pending move off the screen; signing in again shows
        // the games panel, from which the match opens anew.
        View submit = activity.findViewById(R.id.submit_move_button);
        assertTrue(submit.isShown());
        click(activity, R.id.google_plus_sign_button);
        // Signing out hides the games panel as INVISIBLE, not GONE, and the pending move's submit
        // button disappears with the match.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gpg_features_layout).getVisibility());
        assertFalse(submit.isShown());
        click(activity, R.id.google_plus_sign_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpg_features_layout).getVisibility());
        // Signing back in does not bring the pending move back.
        assertFalse(submit.isShown());
        click(activity, R.id.clickable_multiplayer_your_turn);
        // The first item of the your-turn list is the match just created; reopening it shows the
        // turn without the earlier pending e4.
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        assertFalse(submit.isShown());
        play(activity, Square.E2, Square.E4);
        click(activity, R.id.submit_move_button);
        // After submitting, the same player sees that it is the opponent's turn.
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_opponents_turn)));

        // The turn went to the invited second player, who accepts and answers on this device.
        click(activity, R.id.clickable_multiplayer_invitations);
        // Accepting the first invitation switches the screen to the second player's side of the
        // match, with the first player's name at the start of the info.
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(info(activity).startsWith(player + " - "));
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        play(activity, Square.E7, Square.E5);
        writeNote(activity, "Well played");
        click(activity, R.id.submit_move_button);
        // The note belongs to the move submitted with it, black's e5, which is the second PGN move
        // at index 1.
        assertEquals("Well played", matchData().getPgnMoves().get(1).getComment());

        // The first player's turn comes back as the next game; he resigns.
        click(activity, R.id.c_next_game_button);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        click(activity, R.id.c_extra_options_button);
        AlertDialog options = latestDialog();
        ((RadioGroup) options.findViewById(R.id.ex_radio_group)).check(R.id.ex_resign);
        ok(options);
        click(activity, R.id.submit_move_button);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_you_resigned)));
        // White resigned, so black wins.
        assertEquals(GameResult.BLACK_WIN, matchData().getPgnHeader().getResult());
        click(activity, R.id.c_analyse_button);
        // The intent started by the analyse button opens the analysis screen of the finished
        // match.
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        click(analysis, R.id.a_info_button);
        // The timeout line ends with the match's start date, formatted year.month.day, which is
        // today because the match was created in this test.
        String started = app.getString(R.string.game_started) + " "
                + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timeout))
                .getText().toString().endsWith(started));

        // The finished game is handed to the database service and listed in the completed games.
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(SqlOperationIntentService.class.getName(), save.getComponent().getClassName());
        Robolectric.buildIntentService(SqlOperationIntentService.class, save).handleIntent();
        // Queries every stored game; try-with-resources closes the cursor even when an assertion
        // fails.
        try (Cursor games = app.getContentResolver().query(ChessContentProvider.CONTENT_URI,
                null, null, null, null)) {
            assertTrue(games.moveToFirst());
            assertEquals(GameKind.CORRESPONDENCE.getKindId(),
                    games.getInt(games.getColumnIndexOrThrow(GamesTable.COL_GAME_TYPE)));
            assertEquals("Second player",
                    games.getString(games.getColumnIndexOrThrow(GamesTable.COL_OPPONENT_NAME)));
            // The stored state holds both submitted half-moves, e4 and e5.
            assertEquals(2, ChessTurn.fromJson(games.getString(
                    games.getColumnIndexOrThrow(GamesTable.COL_GAME_STATE))).getMoveCount());
        }
    }

    /** Plays a move, submits it and hands the device over through the next game button. */
    private static void move(CorrespondenceActivity activity, Square from, Square to) {
        play(activity, from, to);
        click(activity, R.id.submit_move_button);
        click(activity, R.id.c_next_game_button);
    }

    private ActivityController<CorrespondenceActivity> startQuickGame() {
        // Quick games here are white and of variant REGULAR_1, which the time test treats as one
        // day per move.
        AppPreferences.setQuickGameColor(app, ColorChoice.WHITE);
        AppPreferences.setQuickGameVariant(app, ChessVariant.REGULAR_1);
        ActivityController<CorrespondenceActivity> controller = start();
        click(controller.get(), R.id.clickable_multiplayer_quick_game);
        return controller;
    }

    private CorrespondenceActivity openQuickGame() {
        return startQuickGame().get();
    }

    private static void chooseOption(CorrespondenceActivity activity, int optionId) {
        click(activity, R.id.c_extra_options_button);
        AlertDialog options = latestDialog();
        ((RadioGroup) options.findViewById(R.id.ex_radio_group)).check(optionId);
        ok(options);
    }

    /** Reopens the finished match, the older of two, from the list of all games. */
    private static void reopenFinishedMatch(CorrespondenceActivity activity) {
        click(activity, R.id.clickable_multiplayer_all_games);
        // Item 1 is the older match once the rematch has added a second one.
        shadowOf(latestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aMateGivenByTheSecondPlayerIsToldAndStoredFromEachSide() {
        CorrespondenceActivity activity = openQuickGame();
        move(activity, Square.F2, Square.F3);
        move(activity, Square.E7, Square.E5);
        move(activity, Square.G2, Square.G4);
        // Black's 2... Qh4 mates, so it is submitted without handing over, as there is no next
        // turn to show.
        play(activity, Square.D8, Square.H4);
        click(activity, R.id.submit_move_button);

        assertTrue(info(activity).endsWith(app.getString(R.string.ip_game_over_checkmate)));
        // Black gave the mate, so the result is 0-1.
        assertEquals(GameResult.BLACK_WIN, matchData().getPgnHeader().getResult());

        // Stored as the device's own player, who played white, sees it.
        Robolectric.buildIntentService(SqlOperationIntentService.class,
                shadowOf(app).getNextStartedService()).handleIntent();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = CompletedGamesFixture.showList(host, 1);
        String row = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        // The row begins with its number, then the player's name as white, the opponent and the
        // result 0-1.
        assertTrue(row, row.startsWith("1. " + CompletedGamesFixture.PLAYER + " - Second player, 0-1\n"));

        // The winner asks for a rematch and plays white in it.
        click(activity, R.id.rematch_button);
        // The rematch adds a second match to the service.
        assertEquals(2, TurnBasedService.getInstance(app).getMatches().size());
        // The second player, who won, is named first as white and has the first move.
        assertTrue(info(activity).startsWith("Second player - "));
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));

        // Reopened, the finished match tells each side its own end of the mate.
        reopenFinishedMatch(activity);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_game_over_checkmate)));
        // Switching the service's current player to the first player makes the reopened match show
        // the other side's message.
        TurnBasedService.getInstance(app).setCurrentPlayerId(TurnBasedService.FIRST_PLAYER_ID);
        reopenFinishedMatch(activity);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_opponent_checkmated)));
    }

    @Test
    public void aDrawOfferedWithAMoveIsAcceptedByTheOpponentAfterTheScreenIsRecreated() {
        ActivityController<CorrespondenceActivity> controller = startQuickGame();
        CorrespondenceActivity activity = controller.get();
        move(activity, Square.E2, Square.E4);
        move(activity, Square.E7, Square.E5);
        chooseOption(activity, R.id.ex_offer_draw);
        // The draw offer chosen before this move travels with it.
        move(activity, Square.G1, Square.F3);
        // Recreating the activity checks that the offer survives a new instance of the screen; the
        // looper is run so the restored match is shown.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();

        assertTrue(info(activity).endsWith(app.getString(R.string.ip_opponent_offered_draw)));
        // Submitting with no move played accepts the offered draw.
        click(activity, R.id.submit_move_button);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_you_accepted_draw)));
        assertEquals(GameResult.DRAW, matchData().getPgnHeader().getResult());
    }

    @Test
    public void aDrawClaimWithoutMoveThatThePositionRefusesLeavesTheTurn() {
        CorrespondenceActivity activity = openQuickGame();
        move(activity, Square.E2, Square.E4);
        // After 1. e4 and the hand-over, the your-turn list holds the one match, reopened here for
        // black.
        click(activity, R.id.clickable_multiplayer_your_turn);
        assertEquals(1, shadowOf(latestDialog()).getItems().length);
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        chooseOption(activity, R.id.ex_claim_draw_threefold);
        // A threefold claim after a single move fails: the refusal dialog shows, and the match
        // keeps its one move and no ending.
        click(activity, R.id.submit_move_button);

        assertEquals(app.getString(R.string.ip_claim_draw_unsuccessful_message_threefold),
                shadowOf(latestDialog()).getMessage());
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        assertEquals(1, matchData().getMoveCount());
        assertEquals(null, matchData().getGameEnd());
    }
    @Test
    public void aWinIsClaimedOnTimeWhenTheOpponentLetsTheTurnRunOut() throws Exception {
        CorrespondenceActivity activity = openQuickGame();
        play(activity, Square.E2, Square.E4);
        click(activity, R.id.submit_move_button);
        // Two days pass on the service's clock, more than the one day the variant allows.
        TurnBasedMatch match = TurnBasedService.getInstance(app).getMatches().get(0);
        // Reflection sets the match's timestamp directly, moving it back 2 * 24 * 3600 * 1000 =
        // 172,800,000 ms, which is two days.
        Field updated = TurnBasedMatch.class.getDeclaredField("lastUpdatedTimestamp");
        updated.setAccessible(true);
        updated.setLong(match, match.getLastUpdatedTimestamp() - 2 * 24 * 3600 * 1000L);
        // Reopening the match from the all-games list makes the screen read the aged timestamp.
        click(activity, R.id.clickable_multiplayer_all_games);
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        // Past the time limit, the claim button is shown to the player who is waiting on the
        // opponent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c_claim_time_win_button).getVisibility());
        click(activity, R.id.c_claim_time_win_button);
        // Confirms the claim; white, who made the last move, is recorded as the winner.
        ok(latestDialog());
        assertEquals(GameEnding.TIME_WIN_CLAIMED, matchData().getGameEnd());
        assertEquals(GameResult.WHITE_WIN, matchData().getPgnHeader().getResult());
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_game_over_time_win_claimed)));
        // A match finished this way offers the rematch button.
        assertTrue(activity.findViewById(R.id.rematch_button).isShown());
    }
    @Test
    public void aPendingMoveIsTakenBackBeforeAnotherIsSubmittedAndTheBoardFlips() {
        CorrespondenceActivity activity = openQuickGame();
        play(activity, Square.E2, Square.E4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_move_button).getVisibility());
        // Tapping e4 again, where the pending pawn stands, takes the move back: the turn message
        // returns and submit becomes GONE.
        play(activity, Square.E4);
        assertTrue(info(activity).endsWith(app.getString(R.string.ip_your_turn)));
        assertEquals(View.GONE, activity.findViewById(R.id.submit_move_button).getVisibility());
        play(activity, Square.D2, Square.D4);
        click(activity, R.id.submit_move_button);
        // Only the second try was submitted, so the match's first encoded move has d4 as its
        // target square.
        assertEquals(Square.D4.getIndex(), MoveCodec.getToSquare(matchData().getMovesAsShorts()[0]));

        click(activity, R.id.c_flip_button);
        // The e1 square view's first child holds the piece image as its own first child.
        ViewGroup e1 = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.square_e1)).getChildAt(0);
        assertEquals(R.drawable.black_queen,
                shadowOf(((ImageView) e1.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }
}
