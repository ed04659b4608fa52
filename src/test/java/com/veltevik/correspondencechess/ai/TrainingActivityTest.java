/*
 * Exercises the training screen against the computer under Robolectric. Each test starts from the
 * fastest level, playing white, in regular chess. UI steps are touch-downs on square fragments and
 * dialog button clicks, each followed by half a second of main-looper time so delayed replies
 * arrive. Helpers can cancel the computer's search through the "ai task" fragment and hand the
 * activity a chosen AiMove. This lets tests fix the reply, keep it waiting out its delay, or let
 * the game end while it is pending. Results are read from the play fragment's game state, the info
 * views, the preferences and the content provider.
 */
package com.veltevik.correspondencechess.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.veltevik.correspondencechess.AnalysisActivity;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.chess.castling.CastlingMove;
import com.veltevik.correspondencechess.chess.ChessPosition;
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
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sets the preferences each test starts from; tests that need another level, side or variant
     * overwrite them afterwards.
     */
    @Before
    public void fastestLevelAsWhite() {
        AppPreferences.setAiDifficulty(app, AiLevel.AI_1);
        AppPreferences.setHumanSide(app, ColorChoice.WHITE);
        AppPreferences.setGameVariant(app, ChessVariant.REGULAR);
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task due by then, including
        // ones posted with a shorter delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static TrainingPlayFragment play(TrainingActivity activity) {
        return (TrainingPlayFragment) activity.getSupportFragmentManager().findFragmentByTag("play fragment");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewGroup squareView(TrainingActivity activity, Square square) {
        // Square fragments are tagged "Square Tag " plus the enum name, for example "Square Tag
        // E4".
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("Square Tag " + square.name()).getView();
    }

    private static boolean hasStone(TrainingActivity activity, Square square) {
        ViewGroup frame = squareView(activity, square);
        // A square holds a stone when its frame's first child is an image with a drawable.
        return frame.getChildCount() > 0 && ((ImageView) frame.getChildAt(0)).getDrawable() != null;
    }

    /** Touches the square's stone when it has one, else the square itself, as a finger would. */
    private static void tap(TrainingActivity activity, Square square) {
        // A single ACTION_DOWN at (0, 0), with no ACTION_UP, stands for the tap. Idling afterwards
        // runs whatever the touch posted.
        View target = hasStone(activity, square) ? squareView(activity, square).getChildAt(0) : squareView(activity, square);
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    private static TrainingActivity startNewGame() {
        // Builds the activity, clicks play and idles, so the play fragment is showing before the
        // caller looks it up.
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        activity.findViewById(R.id.tr_play_button).performClick();
        idle();
        return activity;
    }

    @Test
    public void aTappedMoveIsAnsweredOnTheBoardAndTheGameIsKeptAcrossRotationAndLeaving() throws Exception {
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class).setup();
        TrainingActivity activity = controller.get();
        // With no stored game the button reads ai_play; after an unfinished game is left, it reads
        // ai_continue, as checked further down.
        assertEquals(app.getString(R.string.ai_play), text(activity, R.id.tr_play_button));
        activity.findViewById(R.id.tr_play_button).performClick();
        idle();

        tap(activity, Square.E2);
        tap(activity, Square.E4);
        TrainingGameState game = play(activity).getGame();
        // The reply comes from the computer's search, so the test polls with waitForMoves until
        // the second move exists.
        waitForMoves(game, 2);
        assertEquals(2, game.getMoveCount());
        // The reply's from and to squares are decoded with MoveCodec and checked on the board: the
        // target holds a stone and the origin none.
        short reply = game.getShortMoves().get(1);
        assertTrue(hasStone(activity, Square.E4));
        assertTrue(hasStone(activity, Square.fromIndex(MoveCodec.getToSquare(reply))));
        assertFalse(hasStone(activity, Square.fromIndex(MoveCodec.getFromSquare(reply))));

        // recreate() rebuilds the activity as a rotation would. The same moves must come back and
        // the play container must stay visible.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_play_container).getVisibility());
        assertEquals(game.getShortMoves(), play(activity).getGame().getShortMoves());
        assertTrue(hasStone(activity, Square.E4));
        // Leaving destroys the activity. A new instance must offer to continue and restore the
        // stored moves.
        controller.pause().stop().destroy();

        TrainingActivity again = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        Button playButton = again.findViewById(R.id.tr_play_button);
        assertEquals(app.getString(R.string.ai_continue), playButton.getText().toString());
        playButton.performClick();
        idle();
        assertEquals(game.getShortMoves(), play(again).getGame().getShortMoves());
        assertTrue(hasStone(again, Square.E4));
        assertFalse(hasStone(again, Square.E2));
    }

    @Test
    public void aChosenTabSetsTheLevelShownAndPlayedAgainst() {
        AppPreferences.setAiDifficulty(app, AiLevel.AI_3);  // the default, whose tab is selected at start
        // Stored counts for level 5 (one win, two draws, three losses) let the page text be
        // checked. The format receives the total 6 followed by 1, 2 and 3.
        AiStatistics statistics = new AiStatistics(AiLevel.AI_5.getId());
        statistics.addResults(1, 2, 3);
        statistics.save(app);
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        idle();
        // Tab index 4 is the fifth tab, and selecting it writes AI_5 to the preferences. Its page
        // fragment is found with AiPagerAdapter.fragmentTag(4).
        assertEquals(AiLevel.AI_5, AppPreferences.getAiDifficulty(app));
        View page = activity.getSupportFragmentManager().findFragmentByTag(AiPagerAdapter.fragmentTag(4)).getView();
        assertEquals(AiLevel.AI_5.getDisplayName(app),
                ((TextView) page.findViewById(R.id.ai_detail_name)).getText().toString());
        assertEquals(app.getString(R.string.tr_statistics, 6, 1, 2, 3),
                ((TextView) page.findViewById(R.id.ai_detail_statistics)).getText().toString());
        activity.findViewById(R.id.tr_play_button).performClick();
        idle();
        // The game must be played against the level the tab chose, not the AI_3 set at the start.
        assertEquals(AiLevel.AI_5, play(activity).getGame().getAiOpponent());
    }

    @Test
    public void theNewGameOptionsSetColourAndVariantOfTheNextGame() {
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        activity.findViewById(R.id.tr_new_game_settings_linear_layout).performClick();
        // The options dialog is the latest one Robolectric recorded. Its radio buttons are checked
        // directly, then the positive button applies them.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.ng_color_black)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.ng_variant_upside_down)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.ng_color_black), text(activity, R.id.tr_piece_color));
        // The labels update before any game starts, and the next game has the player on black in
        // the upside-down variant.
        assertEquals(app.getString(R.string.ng_variant_upside_down), text(activity, R.id.tr_variant));

        activity.findViewById(R.id.tr_play_button).performClick();
        idle();
        TrainingGameState game = play(activity).getGame();
        assertFalse(game.isHumanPlayingWhite());
        assertEquals(ChessVariant.UPSIDE_DOWN, game.getChessVariant());
    }

    @Test
    public void flipTurnsTheBoardAndAnalyseOpensTheGameInTheAnalysisScreen() {
        TrainingActivity activity = startNewGame();
        activity.findViewById(R.id.c_flip_button).performClick();
        idle();
        // After the flip, the square_e1 view holds the black queen's drawable, so the board is
        // expected to be drawn turned round.
        ViewGroup e1 = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.square_e1)).getChildAt(0);
        assertEquals(R.drawable.black_queen,
                shadowOf(((ImageView) e1.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Analyse starts AnalysisActivity with the moves as a short array, empty here because no
        // move was played, and the player's title as the white name.
        activity.findViewById(R.id.c_analyse_button).performClick();
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(0, analysis.getShortArrayExtra("moves").length);
        assertEquals(PlayerDisplayUtils.getPlayerTitle(app), analysis.getStringExtra("white name"));
    }

    @Test
    public void resigningShowsTheRatingChangeStoresTheGameAndExtendsTheRatingHistory() {
        AppPreferences.setHumanPlayerName(app, "Alice");
        TrainingActivity activity = startNewGame();
        // Resigning takes two steps: the extra-options dialog selects it, then the accept-draw
        // button, reused to confirm the chosen option, carries it out.
        activity.findViewById(R.id.c_extra_options_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.ex_resign)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.accept_draw_button).performClick();
        idle();

        TrainingGameState game = play(activity).getGame();
        assertEquals(GameEnding.RESIGNATION, game.getGameEnd());
        assertEquals(GameResult.BLACK_WIN, game.getPgnHeader().getResult());
        int rating = AppPreferences.getRating(app);
        // The rating starts at 1200 and a loss must lower it. The info text ends with the signed
        // change: a rating of 1190, for example, makes it end in -10.
        assertTrue(rating < 1200);
        assertTrue(text(activity, R.id.tr_last_move_info_text_view).endsWith(
                app.getString(R.string.tr_rating_change) + (rating - 1200)));
        assertEquals("Alice (" + rating + ")", text(activity, R.id.info_panel_player_white));
        assertEquals(1, AppPreferences.getGameCount(app));

        // Robolectric records the started service without running it, so the store intent is
        // handled by hand. Afterwards the provider holds one game, against the first level's named
        // opponent.
        Intent store = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(SqlOperationIntentService.class, store).handleIntent();
        try (Cursor cursor = app.getContentResolver().query(ChessContentProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(app.getString(R.string.ai_name_1),
                    cursor.getString(cursor.getColumnIndexOrThrow(GamesTable.COL_OPPONENT_NAME)));
        }

        // The rating image opens the history chart. Its text lists the ratings in order, here the
        // starting 1200 and the rating after the loss.
        activity.findViewById(R.id.tr_start_rating_image_view).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        LineChartActivity2 history = Robolectric.buildActivity(LineChartActivity2.class, chart).setup().get();
        assertEquals(app.getString(R.string.tr_rating_history) + ": 1200 " + rating,
                text(history, R.id.rating_history_text));
    }

    @Test
    public void theComputersResignationEndsTheGameAsAWinForThePlayer() {
        TrainingActivity activity = startNewGame();
        AiMove resignation = new AiMove();
        resignation.setAction(AiMove.MoveAction.RESIGN);
        // The resigning answer is passed straight to onAiResult. The game must end as white's win
        // and add a win to the AI_1 statistics.
        activity.onAiResult(resignation);
        idle();
        TrainingGameState game = play(activity).getGame();
        assertEquals(GameEnding.RESIGNATION, game.getGameEnd());
        assertEquals(GameResult.WHITE_WIN, game.getPgnHeader().getResult());
        AiStatistics statistics = new AiStatistics(AiLevel.AI_1.getId());
        statistics.load(app);
        assertEquals(1, statistics.getWins());

        // Rematch replaces the finished game with a fresh one that has no ending and no moves.
        activity.findViewById(R.id.rematch_button).performClick();
        idle();
        assertEquals(null, play(activity).getGame().getGameEnd());
        assertEquals(0, play(activity).getGame().getMoveCount());
    }

    /**
     * Continues a game from fen with the computer to move; its own search is dropped and it plays
     * the given move with the given action instead.
     */
    private static TrainingActivity computerPlays(String fen, boolean humanWhite, AiMove.MoveAction action,
                                                  int from, int to) {
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // Selecting the game queues fragment transactions. Running them at once makes the "ai
        // task" fragment findable by handAnswer.
        activity.onGameSelected(new TrainingGameState(AiLevel.AI_1, 1, humanWhite, fen));
        activity.getSupportFragmentManager().executePendingTransactions();
        // The move is encoded against a position built from the same fen, so its code fits the
        // game being played.
        computerAnswers(activity, action, ChessPosition.createPosition(fen).encodeMove(from, to, 0));
        return activity;
    }

    /** Drops the computer's own search and hands the activity the given answer instead. */
    private static void computerAnswers(TrainingActivity activity, AiMove.MoveAction action, short move) {
        handAnswer(activity, action, move);
        idle();
    }

    /** As computerAnswers, with no time passing, so that the answer still waits out its delay. */
    private static void handAnswer(TrainingActivity activity, AiMove.MoveAction action, short move) {
        ((AiTaskFragment) activity.getSupportFragmentManager().findFragmentByTag("ai task")).cancelTask();
        AiMove answer = new AiMove();
        answer.setAction(action);
        answer.setMove(move);
        // No looper time passes here, so the answer stays queued behind its delay until the caller
        // idles.
        activity.onAiResult(answer);
    }

    @Test
    public void theComputersMateIsScoredAsCheckmate() {
        // Ra1-a8 mates.
        TrainingActivity activity = computerPlays("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", false,
                AiMove.MoveAction.NONE_ONLY_MOVE, 0, 56);
        TrainingGameState game = play(activity).getGame();
        // The computer plays white here and delivers the mate, so the result is a white win by
        // checkmate.
        assertEquals(GameEnding.CHECKMATE, game.getGameEnd());
        assertEquals(GameResult.WHITE_WIN, game.getPgnHeader().getResult());
    }

    @Test
    public void anOptionChosenInADialogOpenWhenTheComputerMatesLeavesTheFinishedGameAlone() {
        String fen = "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1";
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        activity.onGameSelected(new TrainingGameState(AiLevel.AI_1, 1, false, fen));
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.c_extra_options_button).performClick();
        // The dialog is opened before the mate and answered after it. This checks that an option
        // from a stale dialog cannot act on a game that is already over.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Ra1-a8 mates.
        computerAnswers(activity, AiMove.MoveAction.NONE_ONLY_MOVE, ChessPosition.createPosition(fen).encodeMove(0, 56, 0));
        String result = text(activity, R.id.tr_last_move_info_text_view);
        ((RadioButton) dialog.findViewById(R.id.ex_resign)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Neither the result text nor the hidden accept-draw button changes, so the resignation
        // was not applied.
        assertEquals(result, text(activity, R.id.tr_last_move_info_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.accept_draw_button).getVisibility());
    }

    @Test
    public void aNewGameDoesNotKeepTheLastGamesDrawOffer() {
        TrainingActivity activity = startNewGame();
        ((TrainingGameInfoFragment) activity.getSupportFragmentManager().findFragmentByTag("info fragment"))
                .showAcceptDraw();
        // showAcceptDraw leaves the button visible as if from an earlier offer, and the rematch
        // must hide it again.
        activity.onRematch();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.accept_draw_button).getVisibility());
    }
    @Test
    public void aChess960KingMoveThatCanCastleIsAskedAndCastles() {
        String fen = "1r3k1r/pppppppp/8/8/8/8/PPPPPPPP/1R3K1R w KQkq - 0 1";
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // With rooks on b1 and h1 and the king on f1, a king move to g1 can also mean castling
        // with the h rook, so the screen asks. O-O on the positive button castles.
        activity.onGameSelected(new TrainingGameState(AiLevel.AI_1, 2, true, fen));
        idle();
        tap(activity, Square.F1);
        tap(activity, Square.G1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("O-O", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The first move is stored with a castling code, and the board shows king on g1 and rook
        // on f1, with h1 empty.
        assertTrue(CastlingMove.isCastlingCode(play(activity).getGame().getShortMoves().get(0)));
        assertTrue(hasStone(activity, Square.G1));
        assertTrue(hasStone(activity, Square.F1));
        assertFalse(hasStone(activity, Square.H1));
    }

    /** Chooses the extra option with no time passing, so that a pending reply stays pending. */
    private static void chooseOption(TrainingActivity activity, int optionId) {
        activity.findViewById(R.id.c_extra_options_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(optionId)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() without a duration runs only tasks already due, so a delayed reply is not
        // delivered yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays d2-d4 and taps Resign while the computer's reply is still on its way. */
    private static void resignWhileTheReplyIsPending(TrainingActivity activity) {
        tap(activity, Square.D2);
        // The second touch goes straight to d4's frame without the tap helper's idle, so the
        // computer's reply is still pending when Resign is confirmed.
        squareView(activity, Square.D4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        chooseOption(activity, R.id.ex_resign);
        activity.findViewById(R.id.accept_draw_button).performClick();
    }

    /** Idles until the game has the given number of moves, or a while has passed. */
    private static void waitForMoves(TrainingGameState game, int moves) throws InterruptedException {
        // Runs up to 500 passes of a 10 ms real sleep plus a 500 ms looper step, about 5 s of
        // sleeping in all. Tests that expect no reply rely on it running to the end.
        for (int i = 0; i < 500 && game.getMoveCount() < moves; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void aReplyPendingWhenTheGameEndsReachesNeitherItNorTheRematch() throws Exception {
        TrainingActivity activity = startNewGame();
        resignWhileTheReplyIsPending(activity);
        TrainingGameState resigned = play(activity).getGame();
        waitForMoves(resigned, 2);
        // The pending reply never arrives: the resigned game keeps its single move and black's
        // win.
        assertEquals(1, resigned.getMoveCount());
        assertEquals(GameResult.BLACK_WIN, resigned.getPgnHeader().getResult());

        TrainingActivity again = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // A resigned game is not offered for continuing, so the play button reads ai_play again.
        assertEquals(app.getString(R.string.ai_play), text(again, R.id.tr_play_button));
        again.findViewById(R.id.tr_play_button).performClick();
        idle();
        assertEquals(null, play(again).getGame().getGameEnd());

        // The second round covers the rematch. A reply pending from the resigned game must not
        // enter the new game, whose first move must be the one the player taps.
        resignWhileTheReplyIsPending(again);
        again.findViewById(R.id.rematch_button).performClick();
        idle();
        tap(again, Square.E2);
        tap(again, Square.E4);
        TrainingGameState rematch = play(again).getGame();
        waitForMoves(rematch, 2);
        assertEquals(2, rematch.getMoveCount());
        assertEquals(ChessPosition.createPosition(ChessVariant.REGULAR.getStartFen()).encodeMove(12, 28, 0),
                (short) rematch.getShortMoves().get(0));
        assertEquals(null, rematch.getGameEnd());
    }

    @Test
    public void aSearchStillRunningWhenThePlayerResignsNeverReachesTheFinishedGame() {
        // The computer's search waits here, not started, until run by hand after the resignation.
        List<Runnable> searches = new ArrayList<>();
        // overrideExecutor makes AsyncTask add its work to the list instead of running it, so the
        // search can be run by hand after the resignation.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        TrainingActivity activity = startNewGame();
        resignWhileTheReplyIsPending(activity);
        for (Runnable search : searches) search.run();
        idle();
        // Running the search late must still leave the finished game at one move.
        assertEquals(1, play(activity).getGame().getMoveCount());
    }

    @Test
    public void leavingWhileTheComputersReplyWaitsOutItsDelayDropsItAndTheComputerAnswersOnReturn() throws Exception {
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class).setup();
        TrainingActivity activity = controller.get();
        activity.findViewById(R.id.tr_play_button).performClick();
        idle();
        tap(activity, Square.E2);
        squareView(activity, Square.E4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // e7-e5
        handAnswer(activity, AiMove.MoveAction.NONE_ONLY_MOVE, play(activity).getGame().getBoard().encodeMove(52, 36, 0));
        controller.pause().stop().destroy();
        // Idling after the destroy would let a kept reply land, so the test checks that it was
        // dropped.
        idle();

        TrainingActivity again = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        again.findViewById(R.id.tr_play_button).performClick();
        idle();
        TrainingGameState game = play(again).getGame();
        // On return the computer answers again from the stored position, which gives the second
        // move.
        waitForMoves(game, 2);
        assertEquals(2, game.getMoveCount());
    }

    @Test
    public void aDrawClaimIsJudgedOnThePosition() {
        TrainingActivity activity = startNewGame();
        // Choosing a claim relabels the accept-draw button to tr_claim_draw, and clicking it asks
        // for a judgment of the current position.
        chooseOption(activity, R.id.ex_claim_draw_threefold);
        assertEquals(app.getString(R.string.tr_claim_draw), text(activity, R.id.accept_draw_button));
        activity.findViewById(R.id.accept_draw_button).performClick();
        idle();
        // The start position has no threefold repetition, so the claim is refused with a message
        // and the game goes on.
        assertEquals(app.getString(R.string.ip_claim_draw_unsuccessful_message_threefold),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        assertEquals(null, play(activity).getGame().getGameEnd());

        // Two kings and a single knight cannot mate, so the insufficient-material claim succeeds
        // and ends the game.
        activity.onGameSelected(new TrainingGameState(AiLevel.AI_1, 1, true, "4k3/8/8/8/8/8/8/4K2N w - - 0 1"));
        idle();
        chooseOption(activity, R.id.ex_claim_draw_insufficient_material);
        activity.findViewById(R.id.accept_draw_button).performClick();
        idle();
        assertEquals(GameEnding.DRAW_INSUFFICIENT_MATERIAL, play(activity).getGame().getGameEnd());
    }

    @Test
    public void theComputersDrawOfferIsAccepted() {
        // e7-e5 with a draw offer.
        TrainingActivity activity = computerPlays("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1",
                true, AiMove.MoveAction.MOVE_AND_OFFER_DRAW, 52, 36);
        // A computer move sent with a draw offer relabels the accept-draw button to
        // tr_accept_draw. Accepting ends the game drawn by agreement.
        assertEquals(app.getString(R.string.tr_accept_draw), text(activity, R.id.accept_draw_button));
        activity.findViewById(R.id.accept_draw_button).performClick();
        idle();
        TrainingGameState game = play(activity).getGame();
        assertEquals(GameEnding.DRAW_AGREEMENT, game.getGameEnd());
        assertEquals(GameResult.DRAW, game.getPgnHeader().getResult());
    }

    @Test
    public void aDrawOfferedWithAMoveThatTheComputerAcceptsEndsTheGame() {
        TrainingActivity activity = startNewGame();
        chooseOption(activity, R.id.ex_offer_draw);
        tap(activity, Square.E2);
        // The move is touched without idling, so that the computer's search is dropped before it
        // can answer: it accepts the offer instead.
        squareView(activity, Square.E4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The answer's move is 0 because accepting the offer plays none. The info text must report
        // the acceptance.
        computerAnswers(activity, AiMove.MoveAction.ACCEPT_DRAW_OFFER, (short) 0);
        assertEquals(GameEnding.DRAW_AGREEMENT, play(activity).getGame().getGameEnd());
        assertTrue(text(activity, R.id.tr_last_move_info_text_view).contains(
                app.getString(R.string.ip_opponent_accepted_draw)));
    }
}
