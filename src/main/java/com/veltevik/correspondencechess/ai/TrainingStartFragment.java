/*
 * Shows the setup of a training game against the AI and starts or resumes that game when the play
 * button is pressed. onAttach keeps the host activity, which also serves as the TrainingListener.
 * onCreateView inflates the layout, adds the AI sub-screen under the tag "last ai" if it is
 * missing, and then calls updateGameSetup. updateGameSetup looks for a saved game for the chosen
 * AI level. A saved game supplies the side and variant shown; otherwise they come from
 * preferences. The same lookup decides which dialog the settings area opens and what the play
 * button passes on. onSelectionChanged repeats this whenever the level changes, and then refreshes
 * the sub-screen.
 */
package com.veltevik.correspondencechess.ai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.ColorChoice;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;

/**
 * Screen that shows the saved or preset setup of a training game against the AI, and hands the
 * game to TrainingListener when the play button is pressed. The hosting activity has to implement
 * TrainingListener, because the cast in onAttach(Activity) throws ClassCastException otherwise.
 */
public class TrainingStartFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every preference read and dialog builder uses it,
     * so these methods only work while the fragment is attached.
     */
    private Activity activity;
    /**
     * The same object as activity, cast to the callback interface.
     */
    private TrainingListener listener;
    private TextView headlineView;
    private TextView pieceColorView;
    private TextView variantView;
    private Button playButton;
    private LinearLayout newGameSettingsLayout;

    /**
     * A null level falls back to the stored AI difficulty. A null return means no saved game
     * exists for that level, and callers treat it as "start a new game".
     */
    private TrainingGameState loadAiGame(AiLevel level) {
        if (level == null) level = AppPreferences.getAiDifficulty(activity);
        String gameJson = AppPreferences.getSavedGame(activity, level);
        return gameJson == null ? null : TrainingGameState.fromJson(gameJson);
    }

    /**
     * Appends the stored game count in parentheses, so a count of 12 gives the training title
     * followed by " (12)".
     */
    private void updateHeadline() {
        int gameCount = AppPreferences.getGameCount(activity);
        String title = getResources().getString(R.string.activity_name_training_game) +
                " (" + gameCount + ")";
        headlineView.setText(title);
    }

    /**
     * Uses the same tag that onCreateView gives the sub-fragment; if that transaction has not been
     * committed yet, the lookup returns null and the refresh is skipped.
     */
    private void refreshOpponentFragment() {
        AiTabHostFragment opponentFragment = (AiTabHostFragment)
                getParentFragmentManager().findFragmentByTag("last ai");
        if (opponentFragment != null) opponentFragment.notifySelectedAi();
    }

    /**
     * Drops both references so the fragment no longer holds the activity after it detaches.
     */
    @Override public void onDetach() {
        super.onDetach();
        
        activity = null;
        listener = null;
    }
    
    /**
     * Runs on creation with a null level, and again on every level change. The game found here
     * decides the displayed side and variant, the settings-area dialog and the play button, so all
     * three always agree.
     */
    void updateGameSetup(AiLevel selectedLevel) {
        // Load the interrupted game, if any.
        ColorChoice colorChoice;
        ChessVariant gameVariant;
        // Final because the click listeners below capture it; each call replaces those listeners,
        // so they never see an older lookup.
        final TrainingGameState game = loadAiGame(selectedLevel);
        if (game == null) {
            // No interrupted game exists.
            colorChoice = AppPreferences.getHumanSide(activity);
            gameVariant = AppPreferences.getGameVariant(activity);
        } else {
            // An interrupted game exists.
            colorChoice = game.isHumanPlayingWhite() ?
                            ColorChoice.WHITE : ColorChoice.BLACK;
            gameVariant = game.getChessVariant();
        }
        showSideToMove(colorChoice);
        showVariant(gameVariant);
        
        // Set click-listeners.
        newGameSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Without a saved game the settings can still be edited; with one, only read-only
                // information about it is shown.
                if (game == null) {
                    showNewGameOptionsDialog();
                } else {
                    showGameInfoDialog();
                }
            }
        });

        setupPlayButton(game);
    }

    /**
     * Opened from the settings area only when updateGameSetup found a saved game, and it reloads
     * that game through the stored difficulty. Player names get knight icons in the current light
     * and dark piece tints.
     */
    protected void showGameInfoDialog() {
        int whitePieceImageResId = WhiteStone.getKnightDrawable
                (AppPreferences.getLightPieceTint(activity));
        int blackPieceImageResId = BlackStone.getKnightDrawable
                (AppPreferences.getDarkPieceTint(activity));
        Resources r = getResources();
        // Load the interrupted game.
        final TrainingGameState game = loadAiGame(null);

        // Prepare the custom dialog.
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_game_info, null);
        TextView whiteNameText = dialogLayout.findViewById(R.id.name_white);
        whiteNameText.setText(game.getPlayerName(activity, true));
        whiteNameText.setCompoundDrawablesWithIntrinsicBounds(
                whitePieceImageResId, 0, 0, 0);
        TextView blackNameText = dialogLayout.findViewById(R.id.name_black);
        blackNameText.setText(game.getPlayerName(activity, false));
        blackNameText.setCompoundDrawablesWithIntrinsicBounds(
                blackPieceImageResId, 0, 0, 0);

        TextView sideToMoveOrResultText = dialogLayout.findViewById(
                R.id.side_to_move);
        GameResult result = game.getPgnHeader().getResult();
        // A running game shows whose turn it is, using that side's knight icon. A finished game
        // shows the result notation with a generic icon instead.
        if (result == GameResult.NOT_FINISHED) {
            int pieceImageResId = game.isWhiteToMove() ?
                    whitePieceImageResId : blackPieceImageResId;
            String textToMove = r.getString(R.string.gi_side_to_move) + " ";
            sideToMoveOrResultText.setText(textToMove);
            sideToMoveOrResultText.setCompoundDrawablesWithIntrinsicBounds(
                    pieceImageResId, 0, 0, 0);
        } else {
            String textToMove = r.getString(R.string.gi_game_result) + " " +
                                result.getNotation();
            sideToMoveOrResultText.setText(textToMove);
            sideToMoveOrResultText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.gpg_matches, 0, 0, 0);
        }

        final TextView lastMoveText = dialogLayout.findViewById(R.id.last_move);
        String textLastMove = r.getString(R.string.gi_last_move) + " " +
                              game.getMoveCountText();
        lastMoveText.setText(textLastMove);

        int variantNameResId = game.getChessVariant().getNameRes();
        String variantText = r.getString(R.string.gi_variant) + " " +
                             r.getString(variantNameResId);
        TextView variantTextView = dialogLayout.findViewById(R.id.variant);
        variantTextView.setText(variantText);
        
        // Prepare the dialog box.
        new AlertDialog.Builder(activity)
        // Add dialog title and button.
        .setTitle(R.string.cd_game_info)
        .setIcon(R.drawable.as_info)
        .setView(dialogLayout)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })  // dialog with information about the game
        .show();  // make the dialog appear on screen
    }

    /**
     * The layout is inflated with a null root because an alert dialog supplies its own parent when
     * it is shown.
     */
    @SuppressLint("InflateParams")
    protected void showNewGameOptionsDialog() {
        // Prepare the custom dialog.
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_new_game_options_training, null);
        TextView variantHeadline = dialogLayout.findViewById(
                R.id.ng_variant_headline);
        TextView pieceColorHeadline = dialogLayout.findViewById(
                R.id.ng_piece_color_headline);
        variantHeadline.setText(R.string.ng_variant_title);
        pieceColorHeadline.setText(R.string.ng_color_title);
        final RadioGroup colorRadioGroup = dialogLayout.findViewById(
                R.id.ng_color_radio_group);
        final RadioGroup variantRadioGroup = dialogLayout.findViewById(
                R.id.ng_variant_radio_group);
        
        // Preselect chess variant and color buttons.
        ColorChoice color = AppPreferences.getHumanSide(activity);
        ChessVariant variant = AppPreferences.getGameVariant(activity);
        RadioButton button;
        switch (color) {
        case WHITE: button = colorRadioGroup.findViewById(
                R.id.ng_color_white);  break;
        case BLACK: button = colorRadioGroup.findViewById(
                R.id.ng_color_black);  break;
        case RANDOM: button = colorRadioGroup.findViewById(
                R.id.ng_color_random);  break;
        // Any ColorChoice besides the three handled above throws, so a new enum value needs a
        // radio button here.
        default: throw new IllegalArgumentException();  }
        button.setChecked(true);
        // Variant codes 1, 2 and 3 map to the three radio buttons; any other code throws before
        // the dialog is built.
        switch (variant.getCode()) {
        case 1: button = variantRadioGroup.findViewById(
                R.id.ng_variant_regular);  break;
        case 2: button = variantRadioGroup.findViewById(
                R.id.ng_variant_chess_960);  break;
        case 3: button = variantRadioGroup.findViewById(
                R.id.ng_variant_upside_down);  break;
        default: throw new IllegalArgumentException();  }
        button.setChecked(true);
        
        // Prepare the dialog box.
        new AlertDialog.Builder(activity)
        .setTitle(R.string.ng_option_dialog_title)
        .setIcon(R.drawable.as_brightness_low)
        .setView(dialogLayout)  // add custom layout to dialog
        // Add OK button to the dialog box.
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
            // The inverse of the preselection switch. If no button is checked, the group returns
            // -1 and this throws.
            private ColorChoice colorForId(int id) {
                switch (id) {
                    case R.id.ng_color_white: return ColorChoice.WHITE;
                    case R.id.ng_color_black: return ColorChoice.BLACK;
                    case R.id.ng_color_random: return ColorChoice.RANDOM;
                    default: throw new IllegalArgumentException();  }
            }
            private ChessVariant variantForId(int id) {
                switch (id) {
                    case R.id.ng_variant_regular: return ChessVariant.REGULAR;
                    case R.id.ng_variant_chess_960: return ChessVariant.CHESS960;
                    case R.id.ng_variant_upside_down: return ChessVariant.UPSIDE_DOWN;
                    default: throw new IllegalArgumentException();  }
            }

            // Saves the choices to preferences first and then updates the screen. The play button
            // keeps passing null, so the new game is built later from these stored preferences.
            @Override public void onClick(DialogInterface dialog, int id) {
                // Gather user choices.
                int colorId = colorRadioGroup.getCheckedRadioButtonId();
                ColorChoice colorChoice = colorForId(colorId);
                int variantId = variantRadioGroup.getCheckedRadioButtonId();
                ChessVariant gameVariant = variantForId(variantId);
                
                // Store chess variant and side choices.
                AppPreferences.setHumanSide(activity, colorChoice);
                AppPreferences.setGameVariant(activity, gameVariant);

                // Show the choices on the screen.
                showSideToMove(colorChoice);
                showVariant(gameVariant);

                dialog.dismiss();
            }
        })  // dialog for selection of game variant and piece color
        .show();  // make the dialog appear on screen

        // Set click-listener for the help icon.
        View helpView = dialogLayout.findViewById(R.id.ng_variant_help_image_view);
        // Opens a second, message-only dialog on top of the options dialog; closing it leaves the
        // options dialog open.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new AlertDialog.Builder(activity)
                .setTitle(R.string.ng_variant_help_title)
                .setIcon(R.drawable.as_info)
                .setMessage(R.string.ng_variant_help_text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })  // dialog for information about variants
                .show();  // make the dialog appear on screen
            }
        });
    }

    /**
     * The headline count, the setup for the new level and the AI sub-screen are all refreshed on
     * each selection change.
     */
    public void onSelectionChanged(final AiLevel selectedLevel) {
        updateHeadline();
        updateGameSetup(selectedLevel);
        refreshOpponentFragment();
    }

    /**
     * The activity is kept both as the context for preferences and dialogs and as the listener.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        listener = (TrainingListener) activity;
    }

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_training_start, container, false);

        headlineView = view.findViewById(R.id.tr_start_headline);
        updateHeadline();
        headlineView.setCompoundDrawablesWithIntrinsicBounds(GameKind.TRAINING.getIconRes(), 0, 0, 0);

        // The rating icon opens the chart screen with a slide-in and slide-out transition.
        view.findViewById(R.id.tr_start_rating_image_view)
                .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(activity, LineChartActivity2.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.move_right_in_activity,
                        R.anim.move_left_out_activity);
            }
        });

        // Add fragment for sub-screen of AIs (start or continue).
        FragmentManager fm = getParentFragmentManager();
        // The fragment is only added when the tag is absent, so recreating this view does not
        // stack a second AI sub-screen. The commit runs asynchronously.
        if (fm.findFragmentByTag("last ai") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.tr_ai_opponent_fragment_container,
                    new AiTabHostFragment(), "last ai");
            ft.commit();
        }

        pieceColorView = view.findViewById(R.id.tr_piece_color);
        variantView = view.findViewById(R.id.tr_variant);
        playButton = view.findViewById(R.id.tr_play_button);
        newGameSettingsLayout = view.findViewById(
                R.id.tr_new_game_settings_linear_layout);

        // Must run after the views above are looked up, because it writes into them. A null level
        // means the stored difficulty is used.
        updateGameSetup(null);
        
        return view;
    }

    /**
     * Shows "play" for a new game and "continue" for a saved one. The captured game, null for a
     * new game, goes to the listener, and any exception it throws is passed to onError rather than
     * escaping the click handler.
     */
    private void setupPlayButton(final TrainingGameState game) {
        boolean newGame = game == null;
        int buttonTextId = newGame ? R.string.ai_play : R.string.ai_continue;
        playButton.setText(buttonTextId);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    listener.onGameSelected(game);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Shows the piece color of the new game on the screen.
     *
     * @param color  the piece color of the new game
     */
    private void showSideToMove(ColorChoice color) {
        // Both the label and the icon come from the ColorChoice; the icon may depend on the
        // activity, for example on piece tint settings.
        pieceColorView.setText(color.getNameResId());
        pieceColorView.setCompoundDrawablesWithIntrinsicBounds(
                color.getIconRes(activity), 0, 0, 0);
    }
    
    /**
     * Shows the name of the chess variant, which is used in the new game,
     * on the screen.
     *
     * @param gameVariant  the chess variant of the new game
     */
    private void showVariant(ChessVariant gameVariant) {
        // Both the name and the icon come from the variant itself, so adding a variant needs no
        // change here.
        variantView.setText(gameVariant.getNameRes());
        variantView.setCompoundDrawablesWithIntrinsicBounds(
                gameVariant.getIconRes(), 0, 0, 0);
    }

    /**
     * Implemented by the host activity. onGameSelected receives null when a new game should be
     * started from the stored preferences, and onError receives whatever onGameSelected threw.
     */
    public interface TrainingListener {
        public abstract void onGameSelected(TrainingGameState game);
        public abstract void onError(Exception e);
    }
}  // class TrainingStartFragment
