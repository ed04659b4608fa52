/*
 * Shows a game's title and status text with a knight icon for the side to move, plus a submit
 * button and a rematch button. The parent game fragment drives it through its update and set
 * methods. Each of these rebuilds infoContent and redraws the panel through updateTurnIndicator.
 * lastMoveString keeps the numbered pending move, so an end option label can be added or removed
 * without losing it. State survives recreation in two parts: plain fields are read in onCreate and
 * view-related values in onCreateView.
 */
package com.veltevik.correspondencechess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;

public class ChessGameInfoFragment extends Fragment {

    /**
     * The parent game fragment, found in onAttach by tag; it receives submit presses.
     */
    private ChessGameInfoFragment.MoveSubmitListener submitListener;
    private ChessGameInfoFragment.RematchListener rematchListener;
    private TextView infoPanelText;
    private Button submitButton, rematchButton;
    /**
     * infoContent is the status text shown under the title and is rebuilt by each update method.
     */
    private String gameTitle, infoContent;
    /**
     * buttonResourceId is the string resource currently on the submit button, saved so the label
     * can be restored with the button.
     */
    private int plyCount, buttonResourceId;
    /**
     * rematch is checked by the rematch click listener before a request is sent; updateTurnMessage
     * clears it.
     */
    private boolean drawOffer, rematch = false;
    /**
     * Null when no side is shown as to move, as after the game ends; onSaveInstanceState then
     * leaves its key out.
     */
    private Boolean whiteToMove;
    /**
     * Numbered label of the pending move, or empty when there is none.
     */
    private String lastMoveString = "";

    private void hideSubmitButton() {
        submitButton.setVisibility(View.GONE);
    }

    private void showSubmitButton() {
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        submitListener = null;
        rematchListener = null;
    }

    public void setRematchVisible(boolean rematchVisible) {
        rematch = rematchVisible;
        // Needs the view from onCreateView.
        rematchButton.setVisibility(rematchVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The parent must be registered under tag cbpf2 in the activity's support fragment manager
        // and implement MoveSubmitListener. The activity must implement RematchListener. If the
        // parent is missing, submitListener is null; a wrong type makes the cast throw.
        Fragment parentFragment
                = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("cbpf2");
        submitListener = (MoveSubmitListener) parentFragment;
        rematchListener = (RematchListener) activity;
    }

    void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only fields that need no view are restored here; the rest are restored in onCreateView.
        if (savedInstanceState != null) {
            plyCount = savedInstanceState.getInt("ply count");
            drawOffer = savedInstanceState.getBoolean("draw offer");
            buttonResourceId = savedInstanceState.getInt("button resource id");
            rematch = savedInstanceState.getBoolean("rematch");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("game title", gameTitle);
        outState.putString("info content", infoContent);
        outState.putInt("ply count", plyCount);
        outState.putBoolean("draw offer", drawOffer);
        // Needs the submit button to exist, since its visibility is saved.
        outState.putInt("button visibility", submitButton.getVisibility());
        outState.putInt("button resource id", buttonResourceId);
        outState.putString("last move string", lastMoveString);
        outState.putBoolean("rematch", rematch);
        if (whiteToMove != null) {
            outState.putBoolean("is White to move", whiteToMove);
        }
    }

    private void appendLastMove(MoveCodec lastMove) {
        // The ply being played is plyCount + 1. An even number is Black's move and gets an
        // ellipsis, an odd one is White's. For example, plyCount 4 gives 5, so "3. " comes before
        // the move label, and plyCount 1 gives 2, so "1... ". infoContent has just been cleared by
        // updateLastMove, so lastMoveString ends up holding only this numbered move.
        int moveNumber = plyCount + 1;
        String moveNumberString = moveNumber % 2 == 0
                ? Integer.toString(moveNumber / 2) + "... "
                : Integer.toString(moveNumber / 2 + 1) + ". ";
        infoContent += moveNumberString;
        infoContent += lastMove.getLabel();
        lastMoveString = infoContent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chess_game_info_panel,
                container, false);
        // Info panel:
        infoPanelText = (TextView) rootView.findViewById(R.id.info_panel_content_text_view);
        // Title and content must be set before updateTurnIndicator, which draws them.
        if (savedInstanceState != null) {
            gameTitle = savedInstanceState.getString("game title");
            infoContent = savedInstanceState.getString("info content");
            // The side to move is only saved while a game is in progress.
            updateTurnIndicator(savedInstanceState.containsKey("is White to move")
                    ? Boolean.valueOf(savedInstanceState.getBoolean("is White to move"))
                    : null);
            lastMoveString = savedInstanceState.getString("last move string");
        }
        // Button:
        submitButton = (Button) rootView.findViewById(R.id.submit_move_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden first so it cannot be pressed again while the submission is
                // handled.
                hideSubmitButton();
                submitListener.onSubmitMove();
            }
        });
        // The button is hidden on first creation. After recreation the saved visibility is applied
        // again, and the saved label only when the button is visible.
        int visibility = savedInstanceState == null ?
                View.GONE : savedInstanceState.getInt("button visibility");
        submitButton.setVisibility(visibility);
        if (savedInstanceState != null && visibility == View.VISIBLE) {
            submitButton.setText(buttonResourceId);
        }
        // Rematch button:
        rematchButton = (Button) rootView.findViewById(R.id.rematch_button);
        rematchButton.setVisibility(rematch ? View.VISIBLE : View.GONE);
        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides on any press, but a request is sent only while rematch is still
                // allowed.
                rematchButton.setVisibility(View.GONE);
                if (rematch) {
                    rematchListener.onRematchRequested();
                }
            }
        });

        return rootView;
    }

    /**
     * Draws the title and status text, then puts the white knight on the left, the black knight on
     * the right, or neither when whiteToMove is null; 0 means no drawable.
     */
    private void updateTurnIndicator(Boolean whiteToMove) {
        this.whiteToMove = whiteToMove;
        infoPanelText.setText(gameTitle + "\n" + infoContent);
        int drawableLeft = 0, drawableRight = 0;
        if (whiteToMove != null) {
            if (whiteToMove) {
                drawableLeft = WhiteStone.getKnightDrawable(
                        AppPreferences.getLightPieceTint(getContext()));
            } else {
                drawableRight = BlackStone.getKnightDrawable(
                        AppPreferences.getDarkPieceTint(getContext()));
            }
        }
        infoPanelText.setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft, 0, drawableRight, 0);
    }

    /**
     * Fills the panel for a new game. It clears the pending move label and hides the rematch
     * button, then shows either the turn message or the ending, the latter not credited to the
     * player.
     */
    public void updateGameInfo(String gameTitle, int plyCount, boolean drawOffer,
                               GameEnding gameEnding, boolean myTurn,
                               Boolean isWhiteToMove) {
        lastMoveString = "";
        rematchButton.setVisibility(View.GONE);
        setGameTitle(gameTitle);
        this.plyCount = plyCount;
        this.drawOffer = drawOffer;
        if (gameEnding == null) {
            updateTurnMessage(myTurn, isWhiteToMove);
        } else {
            setGameEndText(gameEnding, false);
        }
    }

    public void updateGameEndInfo(String gameTitle, int plyCount, GameEnding gameEnding,
                                  boolean opponentEnded) {
        setGameTitle(gameTitle);
        this.plyCount = plyCount;
        setGameEndText(gameEnding, !opponentEnded);
    }

    /**
     * Builds the turn message. On my turn with a draw offer, the button becomes "accept draw" and
     * is shown. Every other case hides it: my turn without an offer, or the opponent's turn with
     * or without my own offer.
     */
    void updateTurnMessage(boolean myTurn, Boolean isWhiteToMove) {
        rematch = false;
        infoContent = "";
        if (myTurn) {
            if (drawOffer) {
                infoContent += getResources()
                        .getString(R.string.ip_opponent_offered_draw);
                buttonResourceId = R.string.ip_button_accept_draw;
                submitButton.setText(buttonResourceId);
                showSubmitButton();
            } else {
                infoContent += getResources()
                        .getString(R.string.ip_your_turn);
                hideSubmitButton();
            }
        } else {
            if (drawOffer) {
                infoContent += getResources()
                        .getString(R.string.ip_you_offered_draw);
            } else {
                infoContent += getResources()
                        .getString(R.string.ip_opponents_turn);
            }
            hideSubmitButton();
        }
        updateTurnIndicator(isWhiteToMove);
    }

    /**
     * A move value of 0 means the pending move was taken back. With no option chosen as well, the
     * panel returns to the plain turn message. Otherwise the text becomes the numbered move, the
     * option label, or both joined by "; ", and the submit button is refreshed.
     */
    public void updateLastMove(MoveCodec lastMove, GameEndOption selectedMoveOption,
                               Boolean isWhiteToMove) {
        short move = lastMove.getValue();
        if (move == 0) {
            lastMoveString = "";
        }
        if (move == 0 && selectedMoveOption == GameEndOption.NONE) {
            updateTurnMessage(true, isWhiteToMove);
            return;
        }
        infoContent = "";
        if (move != 0) {
            appendLastMove(lastMove);
            if (selectedMoveOption != GameEndOption.NONE) {
                infoContent += "; ";
            }
        }
        if (selectedMoveOption != GameEndOption.NONE) {
            infoContent += getResources().getString(selectedMoveOption.getLabelRes());
        }
        updateTurnIndicator(isWhiteToMove);
        updateSubmitButton(selectedMoveOption, move);
    }

    void updateSubmitButton(GameEndOption selectedMoveOption, short move) {
        // With no move, the button is shown only for options that can be sent alone, that is
        // anything other than NONE and OFFER_DRAW; a draw offer needs a move. Any pending move
        // shows the button labelled as submit.
        if (move == 0 && (selectedMoveOption == GameEndOption.NONE
                || selectedMoveOption == GameEndOption.OFFER_DRAW)) {
            hideSubmitButton();
        } else {
            showSubmitButton();
            buttonResourceId = R.string.ip_button_submit_move;
            submitButton.setText(buttonResourceId);
        }
    }

    public void updateSpecialMoveInfo(GameEndOption selectedMoveOption, Boolean isWhiteToMove) {
        // Rebuilds the text from the saved pending move, so switching options replaces the old
        // label instead of appending to it.
        infoContent = lastMoveString;
        if (selectedMoveOption != GameEndOption.NONE) {
            if (!lastMoveString.equals("")) {
                infoContent += "; ";
            }
            infoContent += getResources().getString(selectedMoveOption.getLabelRes());
        }
        updateTurnIndicator(isWhiteToMove);
    }

    /**
     * Writes the text shown after submission and moves the knight icon to the other side.
     * whiteToMove must be non-null here, or unboxing it throws. Only NONE, OFFER_DRAW and the
     * three claim options are mapped; any other option throws IllegalArgumentException.
     */
    public void setSpecialMoveText(GameEndOption selectedMoveOption) {
        int textId;
        switch (selectedMoveOption) {
            case NONE:
                textId = R.string.ip_opponents_turn;
                break;
            case OFFER_DRAW:
                textId = R.string.ip_you_offered_draw;
                break;
            case CLAIM_DRAW_50_MOVES:
            case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
            case CLAIM_DRAW_THREEFOLD:
                textId = R.string.ip_claim_draw_unsuccessful_with_move;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported submittedSpecialMoveOption: " + selectedMoveOption);
        }
        infoContent = getResources().getString(textId);
        updateTurnIndicator(!whiteToMove);
    }

    /**
     * Shows the ending message chosen by PlayerDisplayUtils from the ending and whether the player
     * caused it, and removes the knight icon.
     */
    public void setGameEndText(GameEnding gameEnding, boolean playerEnded) {
        int messageId = PlayerDisplayUtils.getGameEndMessageResId(gameEnding, playerEnded);
        infoContent = getResources().getString(messageId);
        updateTurnIndicator(null);
    }

    /**
     * Implemented by the parent game fragment.
     */
    public interface MoveSubmitListener {
        void onSubmitMove();
    }

    /**
     * Implemented by the host activity.
     */
    public interface RematchListener {
        void onRematchRequested();
    }
}
