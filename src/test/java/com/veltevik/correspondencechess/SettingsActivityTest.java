/*
 * Drives the settings screen under Robolectric, including its preview board, whose squares are
 * fragments tagged "Square Tag " plus the square name. Helpers open the screen through a
 * manifest-resolved intent, tap squares with a single touch-down and read whether a square's frame
 * holds a drawn stone. Tests play a plain move, en passant, a promotion and a checkmate on that
 * board. They also check that chosen settings land in the preferences and reappear when the screen
 * opens again, including across a recreation during picture choice.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.veltevik.correspondencechess.chess.BoardTheme;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.chess.StoneTint;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.SaveGameOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Starts Settings from an explicit intent that the manifest must resolve, as Android does. */
    private static SettingsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // A null result means no manifest entry matches the intent, and the test stops here.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the views a test inspects reflect it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SquareFragment square(SettingsActivity activity, Square square) {
        return (SquareFragment) activity.getSupportFragmentManager().findFragmentByTag("Square Tag " + square.name());
    }

    /** A finger put down on the square's view. */
    private static void tap(SettingsActivity activity, Square square) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (2, 2) inside the view, with no ACTION_UP, so the board
        // must act on the touch-down alone. Idling afterwards runs any redraw the touch posted.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0);
        square(activity, square).getView().dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper();
    }

    private static void play(SettingsActivity activity, Square... squares) {
        for (Square square : squares) {
            tap(activity, square);
        }
    }

    private static boolean showsStone(SettingsActivity activity, Square square) {
        ViewGroup frame = (ViewGroup) square(activity, square).getView();
        // A square counts as occupied only when its frame has exactly one child, an ImageView with
        // a drawable. An empty square may have no child, or an image without a drawable.
        return frame.getChildCount() == 1 && ((ImageView) frame.getChildAt(0)).getDrawable() != null;
    }

    @Test
    public void aMoveTappedOnThePreviewBoardShowsThePieceOnItsNewSquare() {
        SettingsActivity activity = open();
        assertTrue(showsStone(activity, Square.E2));
        assertFalse(showsStone(activity, Square.E4));

        play(activity, Square.E2, Square.E4);

        assertFalse(showsStone(activity, Square.E2));
        ImageView stone = (ImageView) ((ViewGroup) square(activity, Square.E4).getView()).getChildAt(0);
        // The e4 stone must come from the resource getStoneDrawable gives for code -5 in the white
        // tint, the same stone that stood on e2.
        assertEquals(WhiteStone.getStoneDrawable(-5, StoneTint.WHITE),
                shadowOf(stone.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEnPassantCaptureRemovesTheCapturedPawnFromTheScreen() {
        SettingsActivity activity = open();
        // After e2-e4, a7-a6, e4-e5 and d7-d5, the black pawn on d5 stands beside the white one on
        // e5. The capture e5xd6 then takes it en passant, so d5 must empty even though the moving
        // pawn never lands there.
        play(activity, Square.E2, Square.E4, Square.A7, Square.A6, Square.E4, Square.E5,
                Square.D7, Square.D5);
        assertTrue(showsStone(activity, Square.D5));

        play(activity, Square.E5, Square.D6);

        assertTrue(showsStone(activity, Square.D6));
        assertFalse(showsStone(activity, Square.D5));
    }

    @Test
    public void aPawnReachingTheLastRankBecomesTheQueenCheckedInThePromotionDialog() {
        SettingsActivity activity = open();
        // The moves h2-h4, g7-g5, h4xg5, g8-f6, g5-g6, f6-e4, g6xh7, h8-g8 and h7-h8 bring the
        // white pawn to the last rank, which opens the promotion dialog.
        play(activity, Square.H2, Square.H4, Square.G7, Square.G5, Square.H4, Square.G5,
                Square.G8, Square.F6, Square.G5, Square.G6, Square.F6, Square.E4, Square.G6, Square.H7,
                Square.H8, Square.G8, Square.H7, Square.H8);

        // The positive button confirms the piece the dialog has checked by default. Idling lets
        // the board redraw before h8 is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ImageView stone = (ImageView) ((ViewGroup) square(activity, Square.H8).getView()).getChildAt(0);
        assertEquals(WhiteStone.getStoneDrawable(-4, StoneTint.WHITE),
                shadowOf(stone.getDrawable()).getCreatedFromResId());
        assertFalse(showsStone(activity, Square.H7));
    }

    @Test
    public void checkmateOnThePreviewBoardPlaysTheWinSoundOnce() throws Exception {
        SettingsActivity activity = open();
        // The moves f2-f3, e7-e5, g2-g4 and Qd8-h4 mate in four half-moves.
        play(activity, Square.F2, Square.F3, Square.E7, Square.E5, Square.G2, Square.G4,
                Square.D8, Square.H4);

        // The SoundPool sits in a private field that is read through reflection, so this name has
        // to match the field in SettingsActivity.
        Field field = SettingsActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool soundPool = (SoundPool) field.get(activity);
        // Four half-moves give four woodblock playbacks, while the chord for the win is played
        // just once.
        assertEquals(1, shadowOf(soundPool).getResourcePlaybacks(R.raw.music_marimba_chord).size());
        assertEquals(4, shadowOf(soundPool).getResourcePlaybacks(R.raw.etc_woodblock_01).size());
    }

    @Test
    public void savedSettingsAreKeptUnderTheSharedKeysAndShownAgain() {
        SettingsActivity activity = open();

        // The name is typed into the edit-details dialog fragment, which is found by its tag.
        // Idling between steps lets the dialog appear and its save take effect.
        activity.findViewById(R.id.set_current_player_name_button).performClick();
        ShadowLooper.idleMainLooper();
        EditDetailsFragment details =
                (EditDetailsFragment) activity.getFragmentManager().findFragmentByTag("edit details fragment");
        View dialog = details.getView();
        ((EditText) dialog.findViewById(R.id.dialog_user_edit_text)).setText("Ann");
        dialog.findViewById(R.id.dialog_save_button).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.set_sounds_off).performClick();
        activity.findViewById(R.id.set_pieces_white_2).performClick();
        activity.findViewById(R.id.set_main_container_dark_2).performClick();
        activity.findViewById(R.id.set_save_game_never_corr).performClick();

        assertEquals("Ann", ((Button) activity.findViewById(R.id.set_current_player_name_button)).getText().toString());
        assertEquals("Ann", AppPreferences.getHumanPlayerName(activity));
        assertFalse(AppPreferences.isSoundOn(activity));
        // The second light-piece choice maps to the yellow tint. The second dark-square container
        // sets the dark theme to brown and the light theme to white.
        assertEquals(StoneTint.YELLOW, AppPreferences.getLightPieceTint(activity));
        assertEquals(BoardTheme.BROWN, BoardTheme.getDarkTheme(activity));
        assertEquals(BoardTheme.WHITE, BoardTheme.getLightTheme(activity));
        assertEquals(SaveGameOption.NEVER_SAVE, AppPreferences.getCorrespondenceSaveGameOption(activity));
        // Only the correspondence save option was changed, so the training one keeps ALWAYS_SAVE.
        assertEquals(SaveGameOption.ALWAYS_SAVE, AppPreferences.getTrainingSaveGameOption(activity));

        // A fresh instance reads everything back from the preferences. The checked radio buttons
        // and the e2 stone's tint therefore show the values were stored, not just held in the
        // first screen.
        SettingsActivity again = open();
        assertEquals("Ann", ((Button) again.findViewById(R.id.set_current_player_name_button)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.set_sounds_off)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.set_pieces_white_2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.set_square_radio_button_dark_2)).isChecked());
        // Checking that the first dark option is off guards against two buttons of the group both
        // staying checked.
        assertFalse(((RadioButton) again.findViewById(R.id.set_square_radio_button_dark_1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.set_save_game_never_corr)).isChecked());
        ImageView stone = (ImageView) ((ViewGroup) square(again, Square.E2).getView()).getChildAt(0);
        assertEquals(WhiteStone.getStoneDrawable(-5, StoneTint.YELLOW),
                shadowOf(stone.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPictureChosenBeforeTheScreenTurnsIsTheOneSaved() {
        // The controller is kept so that recreate() can rebuild the activity as a configuration
        // change would.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.set_current_player_name_button).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().getFragmentManager().findFragmentByTag("edit details fragment").getView()
                .findViewById(R.id.dialog_user_image_view).performClick();
        ShadowActivity shadow = shadowOf(controller.get());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Answers the picture request the dialog started for a result, with RESULT_OK and a
        // content Uri.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));

        // Recreation discards the old activity and dialog view. The chosen Uri must survive
        // through saved state for the new dialog's save button to store it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        controller.get().getFragmentManager().findFragmentByTag("edit details fragment").getView()
                .findViewById(R.id.dialog_save_button).performClick();

        assertEquals(picture, AppPreferences.getPictureUri(controller.get()));
    }
}
