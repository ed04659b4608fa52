/*
 * Drives the button strip and status line under the training board. Flip, analyse and
 * extra-options clicks are forwarded to the host activity through BoardOptionsListener. The status
 * text is built in lastMoveString from a TrainingGameState by setStatusText, setResultText,
 * updateForMove and appendStatusMessage, and it reaches the TextView only through
 * refreshLastMoveText. That text and the extra button's visibility are saved in the instance state
 * so they survive recreation. When a game ends, applyRatingChange updates the stored player rating
 * and shows the result with the change.
 */
package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.chess.EloCalculator;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;

public class TrainingBoardOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key holding the extra options button's raw visibility constant, which onCreateView
     * applies again unchanged.
     */
    private static final String EXTRAS_KEY = "extras visibility";

    private static final String LAST_MOVE_KEY = "last move string";

    private ImageView flipButton;

    private ImageView analyseButton;

    private ImageView extraOptionsButton;

    private TextView lastMoveText;

    private Activity activity;

    /**
     * Pending status text; builders only edit this field, so a change shows on screen only after
     * refreshLastMoveText copies it into lastMoveText.
     */
    private String lastMoveString;

    private BoardOptionsListener listener;

    public interface BoardOptionsListener {
        public void onFlip();

        public void onExtraOptions();

        public void onAnalyse();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast requires the host activity to implement BoardOptionsListener; any other host
        // makes onAttach throw ClassCastException.
        listener = (BoardOptionsListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_board_options, container, false);
        flipButton = rootView.findViewById(R.id.c_flip_button);
        analyseButton = rootView.findViewById(R.id.c_analyse_button);
        extraOptionsButton = rootView.findViewById(R.id.c_extra_options_button);
        flipButton.setOnClickListener(this);
        analyseButton.setOnClickListener(this);
        extraOptionsButton.setOnClickListener(this);
        // With no saved state the extra button starts visible; otherwise the saved View constant
        // (VISIBLE or GONE) is restored as is.
        int extraPreviousVisibility = (savedInstanceState != null) ? savedInstanceState.getInt(EXTRAS_KEY) :
                View.VISIBLE;
        extraOptionsButton.setVisibility(extraPreviousVisibility);
        lastMoveText = rootView.findViewById(R.id.tr_last_move_info_text_view);
        if (savedInstanceState != null) {
            // The saved text goes back into the field as well as the view, so a later append or
            // save starts from the restored text and not from null.
            lastMoveString = savedInstanceState.getString(LAST_MOVE_KEY);
            lastMoveText.setText(lastMoveString);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped on detach so the fragment does not keep the old activity
        // alive.
        activity = null;
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_flip_button:
                listener.onFlip();
                break;
            case R.id.c_analyse_button:
                listener.onAnalyse();
                break;
            case R.id.c_extra_options_button:
                listener.onExtraOptions();
                break;
            default:
                // Only the three buttons wired in onCreateView share this listener, so any other
                // id fails at once.
                throw new AssertionError("Button not defined: " + v.getId());
        }
    }

    public void hideExtraOptions() {
        extraOptionsButton.setVisibility(View.GONE);
    }

    public void showExtraOptions() {
        extraOptionsButton.setVisibility(View.VISIBLE);
    }

    public void refreshForGame(TrainingGameState game) {
        // setStatusText only fills lastMoveString; refreshLastMoveText must come after it for the
        // new text to appear.
        showExtraOptions();
        setStatusText(game);
        refreshLastMoveText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRAS_KEY, extraOptionsButton.getVisibility());
        outState.putString(LAST_MOVE_KEY, lastMoveString);
    }

    /**
     * NONE rebuilds the plain status; each other option rebuilds the status and then adds one line
     * with its prompt; an unsupported option throws.
     */
    public void updateForGameEndOption(TrainingGameState game, GameEndOption option) {
        switch (option) {
            case NONE:
                refreshForGame(game);
                break;
            case OFFER_DRAW:
                appendStatusMessage(game, R.string.ip_offer_draw_option);
                break;
            case RESIGN:
                appendStatusMessage(game, R.string.ip_resign_option);
                break;
            case CLAIM_DRAW_THREEFOLD:
                appendStatusMessage(game, R.string.ip_claim_draw_option_threefold);
                break;
            case CLAIM_DRAW_50_MOVES:
                appendStatusMessage(game, R.string.ip_claim_draw_option_50_moves);
                break;
            case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
                appendStatusMessage(game, R.string.ip_claim_draw_option_insufficient_material);
                break;
            default:
                throw new IllegalArgumentException("Unsupported " + option);
        }
    }

    public void updateForMove(TrainingGameState game, AiMove aiMove) {
        // The text is read from the game, so the AI move must already be added to it for that move
        // to be shown.
        lastMoveString = game.getLastMoveText();
        AiMove.MoveAction action = aiMove.getAction();
        if (action == AiMove.MoveAction.REJECT_DRAW_OFFER_AND_MOVE) {
            // A draw answer is joined with the same "  ###  " separator that setResultText uses,
            // e.g. "<last move>  ###  <rejected draw message>".
            lastMoveString += "  ###  " + getResources().getString(R.string.tr_opponent_rejected_draw);
        } else if (action == AiMove.MoveAction.MOVE_AND_OFFER_DRAW) {
            lastMoveString += "  ###  " + getResources().getString(R.string.ip_opponent_offered_draw);
        } else if (action != AiMove.MoveAction.NONE_ONLY_MOVE) {
            throw new IllegalArgumentException();
        }
        refreshLastMoveText();
    }

    private void setStatusText(TrainingGameState game) {
        GameEnding gameEnd = game.getGameEnd();
        boolean isHumanPlayingWhite = game.isHumanPlayingWhite();
        // While the game runs, one of three texts is picked: the opening prompt, the human's view
        // of the last move, or a thinking notice for the AI.
        if (gameEnd == null) {
            if (game.getMoveCount() == 0) {
                // With no moves, the human as White gets the "your turn" prompt; as Black the line
                // stays empty while the AI opens.
                lastMoveString = (isHumanPlayingWhite ? getResources().getString(R.string.ip_your_turn) : "");
            } else if (game.isHumanToMove()) {
                lastMoveString = game.getLastMoveText();
            } else {
                Resources resources = getResources();
                // Gives "<AI name> <is thinking>" then either five spaces in landscape or a line
                // break in portrait, then the last move text, so it fits the wider line.
                lastMoveString = resources.getString(game.getAiOpponent().getOnlyNameResId()) + " " +
                        resources.getString(R.string.tr_is_thinking) +
                        (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "     " :
                                "\n") +
                        game.getLastMoveText();
            }
        } else {
            // When the game has already ended, MIN_VALUE stands for "no rating change known", and
            // no rating change is shown.
            setResultText(game, Integer.MIN_VALUE);
        }
    }

    private void setResultText(TrainingGameState game, int ratingChange) {
        GameEnding gameEnding = game.getGameEnd();
        // hasWhiteFinishedGame tells whether White ended the game, so this is the White-based result of
        // the header.
        GameResult gameResult = GameResult.fromEnding(gameEnding, game.hasWhiteFinishedGame());
        // Example: last move text plus " " plus the result notation, then "  ###  " and the end
        // message chosen for whether the human ended the game.
        lastMoveString = game.getLastMoveText() + ' ' + gameResult.getNotation() + "  ###  ";
        int endMessageResId = PlayerDisplayUtils.getGameEndMessageResId(gameEnding, game.hasHumanFinishedGame());
        lastMoveString += getResources().getString(endMessageResId);
        // Without a known rating change the text stops after the end message.
        if (ratingChange == Integer.MIN_VALUE) {
            return;
        }
        lastMoveString += "\n" + getResources().getString(R.string.tr_rating_change);
        // Only positive changes get an explicit plus sign; e.g. 12 gives "+12", -5 gives "-5" and
        // 0 gives "0".
        if (ratingChange > 0) {
            lastMoveString += '+';
        }
        lastMoveString += ratingChange;
    }

    private void refreshLastMoveText() {
        lastMoveText.setText(lastMoveString);
    }

    private void appendStatusMessage(TrainingGameState game, int messageId) {
        setStatusText(game);
        lastMoveString += '\n' + getResources().getString(messageId);
        refreshLastMoveText();
    }

    public int applyRatingChange(TrainingGameState game) {
        // The result comes from the header that finishGame filled, so this is meant for a game
        // that has already ended.
        GameResult gameResult = game.getPgnHeader().getResult();
        int myRating = AppPreferences.getRating(activity);
        int opponentRating = game.getAiOpponent().getRating();
        boolean isHumanPlayingWhite = game.isHumanPlayingWhite();
        // EloCalculator gets the ratings ordered as White then Black, so the human's rating goes
        // first only when the human plays White; the change it returns is applied to the human.
        int ratingChange = EloCalculator.getRatingChange(gameResult, isHumanPlayingWhite ? myRating : opponentRating,
                isHumanPlayingWhite ? opponentRating : myRating, isHumanPlayingWhite);
        // Example: stored rating 1500 and change +8 give 1508, which is saved, shown as "+8" and
        // returned.
        myRating += ratingChange;
        AppPreferences.setRating(activity, myRating);
        setResultText(game, ratingChange);
        refreshLastMoveText();
        // The extra options button is hidden once the result is final; refreshForGame shows it
        // again.
        hideExtraOptions();
        return myRating;
    }
}
