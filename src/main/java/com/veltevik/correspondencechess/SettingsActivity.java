/*
 * Lets the user adjust board and piece colours, move sounds, the player's name and photo, and
 * whether finished training and correspondence games are saved. onCreate loads the sounds and
 * reuses or adds a ChessboardFragment2 as a live preview. Each setup method then reads the current
 * value from AppPreferences, checks the matching radio button and only afterwards attaches a
 * listener that writes changes back. Piece tints are both saved and pushed to the preview board,
 * and square themes chosen in ColorChoiceFragment are forwarded to it. Board callbacks play sounds
 * through a SoundPool that is paused in onPause and released in onDestroy.
 */
package com.veltevik.correspondencechess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.veltevik.correspondencechess.chess.BoardTheme;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.StoneTint;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;
import com.veltevik.correspondencechess.utils.SaveGameOption;

import common.utils.android.compat.SoundPoolFactory;

/**
 * Allows the user to change the display of the chessboard (square and piece colors), the sounds on
 * moves, the current player's details and the save-game preferences. It can show a
 * ColorChoiceFragment to choose the colors of the board.
 */
public class SettingsActivity extends FragmentActivity implements BoardFragment.BoardCallback,
        ChessboardFragment2.ChessboardListener, ColorChoiceFragment.ChoiceListener,
        EditDetailsFragment.EditDetailsListener {
    /**
     * Preview board, either found by tag after a recreation or newly added in onCreate; the tint
     * and square-theme setters all act on it, so it must be set before any listener fires.
     */
    private ChessboardFragment2 chessboardFragment;
    private Button playerNameButton;

    /**
     * Created in loadSounds at the start of onCreate and released in onDestroy; playSound uses it
     * between those points.
     */
    private SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load, looked up by playSound according to the SoundEvent.
     */
    private int moveSoundId;
    private int winSoundId;
    private int drawSoundId;

    /**
     * Loads the sounds.
     */
    private void loadSounds() {
        // Both game-over ids are loaded from the same raw resource, so a win and a draw sound
        // alike.
        soundPool = SoundPoolFactory.create(4);
        moveSoundId = soundPool.load(this, R.raw.etc_woodblock_01, 1);
        winSoundId = soundPool.load(this, R.raw.music_marimba_chord, 1);
        drawSoundId = soundPool.load(this, R.raw.music_marimba_chord, 1);
    }

    /**
     * Selects the default RadioButton and attaches a OnCheckedChangeListener to each RadioGroup.
     */
    private void setupPieceColors() {
        final StoneTint lightPieceColorVariant = AppPreferences.getLightPieceTint(this);

        final RadioGroup radioGroupWhite = (RadioGroup) findViewById(R.id.set_radio_group_pieces_white);

        // Assigned in every case of the switch; the default throws, so a stored tint outside these
        // three stops the screen from opening.
        final int initialCheckedIdWhite;
        switch (lightPieceColorVariant) {
            case WHITE:
                initialCheckedIdWhite = R.id.set_pieces_white_1;
                break;
            case YELLOW:
                initialCheckedIdWhite = R.id.set_pieces_white_2;
                break;
            case LIGHT_BLUE:
                initialCheckedIdWhite = R.id.set_pieces_white_3;
                break;
            default:
                throw new IllegalArgumentException("Unsupported lightPieceColorVariant: " +
                        lightPieceColorVariant);
        }
        // The initial check happens before the listener is attached, so restoring the saved tint
        // does not write it back or repaint the board.
        radioGroupWhite.check(initialCheckedIdWhite);

        radioGroupWhite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button to its tint; setLightPieceColor both saves it and
                // updates the preview board.
                switch (checkedId) {
                    case R.id.set_pieces_white_1:
                        setLightPieceColor(StoneTint.WHITE);
                        break;
                    case R.id.set_pieces_white_2:
                        setLightPieceColor(StoneTint.YELLOW);
                        break;
                    case R.id.set_pieces_white_3:
                        setLightPieceColor(StoneTint.LIGHT_BLUE);
                        break;
                    default:
                        // Only the three buttons of this group can be checked, so any other id
                        // means the layout and this mapping no longer match.
                        throw new IllegalArgumentException();
                }
            }
        });

        final StoneTint darkPieceColorVariant = AppPreferences.getDarkPieceTint(this);

        final RadioGroup radioGroupBlack = (RadioGroup) findViewById(R.id.set_radio_group_pieces_black);

        // Same pattern as the light pieces: the stored dark tint picks the button, and any unknown
        // value throws.
        final int initialCheckedIdBlack;
        switch (darkPieceColorVariant) {
            case BLACK:
                initialCheckedIdBlack = R.id.set_pieces_black_1;
                break;
            case BROWN:
                initialCheckedIdBlack = R.id.set_pieces_black_2;
                break;
            case DARK_BLUE:
                initialCheckedIdBlack = R.id.set_pieces_black_3;
                break;
            default:
                throw new IllegalArgumentException("Unsupported darkPieceColorVariant: " +
                        darkPieceColorVariant);
        }
        // Checked before the listener exists so startup does not trigger setDarkPieceColor.
        radioGroupBlack.check(initialCheckedIdBlack);

        radioGroupBlack.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.set_pieces_black_1:
                        setDarkPieceColor(StoneTint.BLACK);
                        break;
                    case R.id.set_pieces_black_2:
                        setDarkPieceColor(StoneTint.BROWN);
                        break;
                    case R.id.set_pieces_black_3:
                        setDarkPieceColor(StoneTint.DARK_BLUE);
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }
        });
    }

    /**
     * Selects the current save-game preferences and listens for changes to them.
     */
    private void setupSaveGameOptions() {
        // Training games
        final SaveGameOption trainingGamePreference =
                AppPreferences.getTrainingSaveGameOption(this);
        // Training and correspondence games keep separate preferences, each with its own radio
        // group and listener.
        final RadioGroup radioGroupTraining = (RadioGroup) findViewById(R.id.set_save_game_radio_group_training);

        // Assigned in every case; an unknown SaveGameOption throws instead of leaving no button
        // checked.
        final int initialCheckedIdTraining;
        switch (trainingGamePreference) {
            case ALWAYS_SAVE:
                initialCheckedIdTraining = R.id.set_save_game_always_training;
                break;
            case ASK_TO_CHOOSE:
                initialCheckedIdTraining = R.id.set_save_game_ask_training;
                break;
            case NEVER_SAVE:
                initialCheckedIdTraining = R.id.set_save_game_never_training;
                break;
            default:
                throw new IllegalArgumentException("Unsupported saveCompletedGamePreference: " +
                        trainingGamePreference);
        }
        // Set before attaching the listener so the stored value is not saved again on startup.
        radioGroupTraining.check(initialCheckedIdTraining);

        radioGroupTraining.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                final SaveGameOption preference;
                // Translates the checked button back to the option and saves it immediately; there
                // is no separate confirm step.
                switch (checkedId) {
                    case R.id.set_save_game_always_training:
                        preference = SaveGameOption.ALWAYS_SAVE;
                        break;
                    case R.id.set_save_game_ask_training:
                        preference = SaveGameOption.ASK_TO_CHOOSE;
                        break;
                    case R.id.set_save_game_never_training:
                        preference = SaveGameOption.NEVER_SAVE;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                AppPreferences.setTrainingSaveGameOption(SettingsActivity.this, preference);
            }
        });

        // Correspondence games
        final SaveGameOption corrGamePreference =
                AppPreferences.getCorrespondenceSaveGameOption(this);
        final RadioGroup radioGroupCorr = (RadioGroup) findViewById(R.id.set_save_game_radio_group_corr);

        // Mirrors the training block, but reads and writes the correspondence preference.
        final int initialCheckedIdCorr;
        switch (corrGamePreference) {
            case ALWAYS_SAVE:
                initialCheckedIdCorr = R.id.set_save_game_always_corr;
                break;
            case ASK_TO_CHOOSE:
                initialCheckedIdCorr = R.id.set_save_game_ask_corr;
                break;
            case NEVER_SAVE:
                initialCheckedIdCorr = R.id.set_save_game_never_corr;
                break;
            default:
                throw new IllegalArgumentException("Unsupported saveCompletedGamePreference: " +
                        corrGamePreference);
        }
        // As for training, the listener is attached only after this initial check.
        radioGroupCorr.check(initialCheckedIdCorr);

        radioGroupCorr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                final SaveGameOption preference;
                switch (checkedId) {
                    case R.id.set_save_game_always_corr:
                        preference = SaveGameOption.ALWAYS_SAVE;
                        break;
                    case R.id.set_save_game_ask_corr:
                        preference = SaveGameOption.ASK_TO_CHOOSE;
                        break;
                    case R.id.set_save_game_never_corr:
                        preference = SaveGameOption.NEVER_SAVE;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                // Saved under the correspondence key only, leaving the training choice unchanged.
                AppPreferences.setCorrespondenceSaveGameOption(SettingsActivity.this, preference);
            }
        });

        // Tapping the info image opens a help dialog that explains the save options; it only
        // offers an OK button that dismisses it.
        findViewById(R.id.set_save_game_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
                dialog.setTitle(R.string.set_save_game_help_title);
                dialog.setIcon(R.drawable.as_info);
                dialog.setMessage(R.string.set_save_game_help_text);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss the dialog.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Called once from onCreate and again from onProfileSaved, so the button reflects the name and
     * photo after each edit; playerNameButton must already be assigned.
     */
    private void refreshPlayerName() {
        final String name = AppPreferences.getHumanPlayerName(this);
        playerNameButton.setText(name);

        // Use the player's photo for the compound drawable of playerNameButton, or a default
        // drawable if there is no photo.
        Drawable drawable;
        final Uri photoUri = AppPreferences.getPictureUri(this);
        // A null Uri means no photo was stored, so the default picture is used instead of loading
        // one.
        if (photoUri == null) {
            drawable = PlayerDisplayUtils.getDefaultPlayerPicture(getResources());
        } else {
            drawable = PlayerDisplayUtils.loadPictureFromUri(this, photoUri);
        }
        playerNameButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Select current sound setting
     */
    private void setupSoundToggle() {
        final boolean soundsOn = AppPreferences.isSoundOn(this);

        final RadioGroup radioGroupSounds = (RadioGroup) findViewById(R.id.set_radio_group_sounds);
        // Checked before the listener is attached, so only a user change writes the preference.
        radioGroupSounds.check(soundsOn ? R.id.set_sounds_on : R.id.set_sounds_off);

        radioGroupSounds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than the on button counts as off.
                final boolean soundsOn = (checkedId == R.id.set_sounds_on);
                AppPreferences.setSoundOn(SettingsActivity.this, soundsOn);
            }
        });
    }

    @Override
    public void onProfileSaved() {
        // Called by EditDetailsFragment after the details are saved, so the name button picks up
        // the new values.
        refreshPlayerName();
    }

    /**
     * Used to show a dialog for the current player's details.
     */
    protected void showEditDetailsDialog() {
        final EditDetailsFragment editDetailsFragment = new EditDetailsFragment();
        // The tag lets the fragment manager identify the dialog fragment.
        editDetailsFragment.show(getFragmentManager(), "edit details fragment");
    }

    /**
     * Change the color of dark pieces.
     */
    protected void setDarkPieceColor(StoneTint darkPieceColorVariant) {
        // The tint is saved first and then applied to the preview, so it persists even though the
        // preview is only a sample board.
        AppPreferences.setDarkPieceTint(this, darkPieceColorVariant);
        chessboardFragment.updateDarkStones(darkPieceColorVariant);
    }

    /**
     * Change the color of light pieces.
     */
    protected void setLightPieceColor(StoneTint lightPieceColorVariant) {
        AppPreferences.setLightPieceTint(this, lightPieceColorVariant);
        chessboardFragment.updateLightStones(lightPieceColorVariant);
    }

    /**
     * Moves on the preview board are not recorded; only onBoardChanged reacts, by playing the move
     * sound.
     */
    @Override
    public void onMove(MoveCodec move) {
    }

    @Override
    public void onBoardUpdated() {
    }

    @Override
    public void onBoardChanged() {
        // playSound checks the sound preference itself, so this plays nothing while sounds are
        // off.
        playSound(SoundEvent.MOVE_MADE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below and before the fragment
        // transaction targets chessboard_container.
        setContentView(R.layout.activity_settings);

        // Loaded before the board fragment exists, so its callbacks always find a SoundPool.
        loadSounds();

        final TextView title = (TextView) findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(29, 0, 0, 0);
            title.setCompoundDrawablePadding(29);
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.as_brightness_low, 0, 0, 0);
        }

        // The same support manager is used for the board and colour-choice fragments, so tag
        // lookups see both.
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Get a reference to the existing ChessboardFragment object.
        // This will be null if the screen has just been created, in which case we create
        // a new ChessboardFragment object.
        chessboardFragment = (ChessboardFragment2) fragmentManager.findFragmentByTag("chessboard fragment");

        // If chessboardFragment is null a new one needs to be created
        if (chessboardFragment == null) {
            // Create the fragment after getting the FragmentManager and beginning a FragmentTransaction.
            chessboardFragment = new ChessboardFragment2();
            // A fragment is added only when none exists under the tag; after recreation the
            // restored one is reused, which avoids a second board in the container.
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Put the fragment in the chessboard container and commit the transaction.
            fragmentTransaction.replace(R.id.chessboard_container, chessboardFragment,
                    "chessboard fragment");
            // commit is asynchronous, so the new fragment may not be attached when onCreate
            // returns.
            fragmentTransaction.commit();
        }

        // Add a listener to the playerNameButton
        playerNameButton = (Button) findViewById(R.id.set_current_player_name_button);
        playerNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDetailsDialog();
            }
        });

        // Must follow the playerNameButton assignment because refreshPlayerName writes to that
        // field.
        refreshPlayerName();

        setupSoundToggle();

        setupPieceColors();

        setupSaveGameOptions();

        // Get tracker
        ((MyApplication) getApplication()).getTracker(MyApplication.TrackerType.APP_TRACKER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause all active sounds
        if (soundPool != null) {
            // autoPause pauses every active stream of this pool, so a move sound stops when the
            // screen leaves the foreground.
            soundPool.autoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is set in onCreate, so it is non-null here; releasing frees the loaded sounds,
        // and the ids become invalid.
        soundPool.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the start of this activity to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Report the end of this activity to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Allow user to choose new colors for board.
     */
    @Override
    public void showColorChoice(int squareSize) {
        // Scale the square length for this screen
        final TypedValue outValue = new TypedValue();
        // Reads a float from resources, resolving references, so each screen configuration can
        // supply its own scale.
        getResources().getValue(R.dimen.settings_square_length_scale, outValue, true);
        float scale = outValue.getFloat();
        // The cast truncates: a squareSize of 99 with a scale of 0.75 gives 74.25, stored as 74.
        final int scaledSquareSize = (int) (squareSize * scale);
        final ColorChoiceFragment fragment = ColorChoiceFragment.newInstance(scaledSquareSize);

        final FragmentTransaction colorChoiceFragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // replace leaves at most one colour-choice fragment in the container, even when the user
        // opens it repeatedly.
        colorChoiceFragmentTransaction.replace(R.id.square_color_choice_fragment_container, fragment,
                "color choice fragment");
        colorChoiceFragmentTransaction.commit();
    }

    @Override
    public void onLightSquareColorChosen(BoardTheme theme) {
        // Forwards the chosen theme to the preview board, which redraws its light squares with it.
        chessboardFragment.setLightSquareTheme(theme);
    }

    @Override
    public void onDarkSquareColorChosen(BoardTheme theme) {
        // Same as the light-square case, but for the dark squares.
        chessboardFragment.setDarkSquareTheme(theme);
    }

    private void playSound(SoundEvent sound) {
        // The preference is read on each call, so toggling sounds takes effect on the next event
        // without reloading anything.
        if (AppPreferences.isSoundOn(this)) {
            final int soundId;
            switch (sound) {
                case MOVE_MADE:
                    soundId = moveSoundId;
                    break;
                case GAME_OVER_WIN:
                    soundId = winSoundId;
                    break;
                case GAME_OVER_DRAW:
                    soundId = drawSoundId;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported sound: " + sound);
            }
            // SoundPool.play takes left and right volume, priority 1, loop 0 for a single play and
            // rate 1f for normal speed; the volumes are static fields shared with
            // CorrespondenceActivity.
            soundPool.play(soundId, CorrespondenceActivity.volumeLeft, CorrespondenceActivity.volumeRight, 1, 0, 1f);
        }
    }

    @Override
    public void setGameOver(boolean isCheckmate) {
        // A checkmate plays the win sound; any other game end plays the draw sound.
        playSound(isCheckmate ? SoundEvent.GAME_OVER_WIN : SoundEvent.GAME_OVER_DRAW);
    }

    /**
     * Internal events that playSound maps to the loaded sound ids.
     */
    private enum SoundEvent {
        MOVE_MADE, GAME_OVER_WIN, GAME_OVER_DRAW
    }
}
