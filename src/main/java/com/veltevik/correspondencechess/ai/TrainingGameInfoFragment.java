/*
 * Shows the players panel for a training game: the human and AI names with avatars on the White
 * and Black lines, a rematch button and one multi-purpose action button. The action button's
 * meaning is held in extrasState (0 hidden, 1 accept draw, 2 resign, 3 claim draw), set through
 * updateForGameEndOption and showAcceptDraw, and a click hands that code to the activity through
 * TrainingInfoListener. On creation the panel binds the saved game for the current AI difficulty,
 * if there is one, and the extras code, rematch flag and human color are kept in the instance
 * state across recreation.
 */
package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;

public class TrainingGameInfoFragment extends Fragment {

    private static final String EXTRAS_KEY = "extras state";

    private static final String REMATCH_KEY = "can rematch";

    private static final String COLOR_KEY = "is white";

    private Activity activity;

    private TextView whitePlayerText;

    private TextView blackPlayerText;

    private Button acceptDrawButton;

    /**
     * Action code for acceptDrawButton: 0 hides it, 1 accept draw, 2 resign, 3 claim draw;
     * updateAcceptDrawButton throws for any other value.
     */
    private int extrasState;

    private Button rematchButton;

    /**
     * Kept alongside the button's visibility so onSaveInstanceState can restore the rematch offer
     * after recreation.
     */
    private boolean canRematch;

    private TrainingInfoListener listener;

    public interface TrainingInfoListener {
        public void onExtraAction(int action);

        public void onRematch();
    }

    /**
     * Human color as last bound by bindGame; saved so the labels can be rebuilt before a game is
     * bound again.
     */
    private boolean isWhite;


    //	**********************
    //	***** Initialise *****
    //	**********************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast requires the host activity to implement TrainingInfoListener, otherwise
        // onAttach throws ClassCastException.
        listener = (TrainingInfoListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_game_info_panel, container, false);
        whitePlayerText = rootView.findViewById(R.id.info_panel_player_white);
        blackPlayerText = rootView.findViewById(R.id.info_panel_player_black);
        // Each color line is tinted with the piece tint chosen in the preferences; activity is
        // already set here because onAttach runs before onCreateView.
        rootView.findViewById(R.id.tr_player_line_white).setBackgroundResource(
                AppPreferences.getLightPieceTint(activity).getColorRes());
        rootView.findViewById(R.id.tr_player_line_black).setBackgroundResource(
                AppPreferences.getDarkPieceTint(activity).getColorRes());
        rematchButton = rootView.findViewById(R.id.rematch_button);
        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden and the flag cleared before the listener runs, so one
                // rematch is requested per offer.
                rematchButton.setVisibility(View.GONE);
                canRematch = false;
                listener.onRematch();
            }
        });
        if (savedInstanceState == null) {
            extrasState = 0;
        } else {
            // The restored extras code is only applied to the button when updateAcceptDrawButton
            // runs, as bindGame does once a saved game is found.
            extrasState = savedInstanceState.getInt(EXTRAS_KEY);
            canRematch = savedInstanceState.getBoolean(REMATCH_KEY);
            rematchButton.setVisibility(canRematch ? View.VISIBLE : View.GONE);
            updatePlayerLabels(savedInstanceState.getBoolean(COLOR_KEY));
        }
        acceptDrawButton = rootView.findViewById(R.id.accept_draw_button);
        acceptDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read, then cleared and the button hidden before the listener runs,
                // so a new state the listener sets, such as through updateForGameEndOption, is not
                // undone afterwards.
                int action = extrasState;
                extrasState = 0;
                updateAcceptDrawButton();
                listener.onExtraAction(action);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AiLevel difficulty = AppPreferences.getAiDifficulty(activity);
        // The saved game is looked up per difficulty; with none, the panel keeps the views as
        // inflated or restored.
        String gameJson = AppPreferences.getSavedGame(activity, difficulty);
        if (gameJson != null) {
            TrainingGameState game = TrainingGameState.fromJson(gameJson);
            bindGame(game);
        }
    }

    public void bindGame(TrainingGameState game) {
        isWhite = game.isHumanPlayingWhite();
        boolean isGameOver = (game.getGameEnd() != null);
        // A finished game offers the rematch button at once, and a running game hides it.
        rematchButton.setVisibility(isGameOver ? View.VISIBLE : View.GONE);
        updateAcceptDrawButton();
        updatePlayerLabels(game.isHumanPlayingWhite());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        listener = null;
    }


    //	**********************
    //	***** Save state *****
    //	**********************

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRAS_KEY, extrasState);
        outState.putBoolean(REMATCH_KEY, canRematch);
        outState.putBoolean(COLOR_KEY, isWhite);
    }


    //	**********************
    //	***** Accept draw option *****
    //	**********************

    private void updateAcceptDrawButton() {
        // Example: code 2 shows the button with the resign text; code 0 hides it and leaves its
        // text unchanged.
        if (extrasState == 0) {
            acceptDrawButton.setVisibility(View.GONE);
        } else {
            acceptDrawButton.setVisibility(View.VISIBLE);
            int textId;
            switch (extrasState) {
                case 1:
                    textId = R.string.tr_accept_draw;
                    break;
                case 2:
                    textId = R.string.ex_resign_option;
                    break;
                case 3:
                    textId = R.string.tr_claim_draw;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported " + extrasState);
            }
            acceptDrawButton.setText(textId);
        }
    }

    void showAcceptDraw() {
        // Code 1 makes the action button accept the AI's draw offer.
        extrasState = 1;
        updateAcceptDrawButton();
    }

    void clearExtrasState() {
        extrasState = 0;
        acceptDrawButton.setVisibility(View.GONE);
    }


    //	**********************
    //	***** Helpers *****
    //	**********************

    public void hideRematch() {
        // Besides hiding the rematch button, any pending action is dropped so no stale choice
        // stays visible.
        clearExtrasState();
        rematchButton.setVisibility(View.GONE);
        canRematch = false;
    }


    //	**********************
    //	***** Convenience methods *****
    //	**********************

    public void updateForGameEndOption(TrainingGameState game, GameEndOption option) {
        // NONE drops the pending action; RESIGN sets code 2 and every draw claim sets code 3, all
        // three claims sharing one button text.
        switch (option) {
            case NONE:
                clearExtrasState();
                break;
            case OFFER_DRAW:
                // A draw offer changes nothing here, so any action already shown stays as it was.
                return;  // Silent
            case RESIGN:
                extrasState = 2;
                updateAcceptDrawButton();
                break;
            case CLAIM_DRAW_THREEFOLD:
            case CLAIM_DRAW_50_MOVES:
            case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
                extrasState = 3;
                updateAcceptDrawButton();
                break;
            default:
                throw new IllegalArgumentException("Unsupported " + option);
        }
    }


    //	**********************
    //	***** Private helpers *****
    //	**********************

    private void updatePlayerLabels(boolean isWhite) {
        // The parameter shadows the field; the human's title goes on the line of their color and
        // the difficulty's display name on the other.
        AiLevel difficulty = AppPreferences.getAiDifficulty(activity);
        String whiteName = isWhite ? PlayerDisplayUtils.getPlayerTitle(activity) : difficulty.getDisplayName(activity);
        whitePlayerText.setText(whiteName);
        String blackName = isWhite ? difficulty.getDisplayName(activity) : PlayerDisplayUtils.getPlayerTitle(activity);
        blackPlayerText.setText(blackName);
        Drawable playerAvatar = getPlayerAvatar();
        Drawable opponentAvatar = PlayerDisplayUtils.getAiOpponentPicture(getResources(), difficulty);
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Portrait shows the avatar on the right of the name, landscape on the left
        whitePlayerText.setCompoundDrawablesWithIntrinsicBounds(isPortrait ? null : (isWhite ? playerAvatar :
                        opponentAvatar), null, isPortrait ? (isWhite ? playerAvatar : opponentAvatar) : null,
                null);
        // The Black line puts its avatar on the left in both orientations.
        blackPlayerText.setCompoundDrawablesWithIntrinsicBounds(isWhite ? opponentAvatar : playerAvatar, null, null,
                null);
    }

    private Drawable getPlayerAvatar() {
        // A custom picture from the preferences is used when set, otherwise the default player
        // picture.
        Uri pictureUri = AppPreferences.getPictureUri(activity);
        return (pictureUri == null) ? PlayerDisplayUtils.getDefaultPlayerPicture(getResources()) :
                PlayerDisplayUtils.loadPictureFromUri(activity, pictureUri);
    }

    /**
     * Marks the game as finished: the extras are cleared, a rematch is offered, and the human's
     * name with the new rating is shown on the human's color line.
     */
    public void showHumanPlayerName(TrainingGameState game, int humanRating) {
        clearExtrasState();
        rematchButton.setVisibility(View.VISIBLE);
        canRematch = true;
        // Example: a new rating of 1508 shows as "<player name> (1508)" on the human's color line,
        // replacing the title set by updatePlayerLabels.
        String humanName = AppPreferences.getHumanPlayerName(activity) + " (" + humanRating
                + ')';
        if (game.isHumanPlayingWhite()) {
            whitePlayerText.setText(humanName);
        } else {
            blackPlayerText.setText(humanName);
        }
    }
}
