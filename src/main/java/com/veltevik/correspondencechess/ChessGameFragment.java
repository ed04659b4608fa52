/*
 * Hosts a chess game screen built from three fragments (a game info panel, a board options bar and
 * the chessboard) and relays events between them and the host activity. startGame and resumeGame
 * create or reuse the info and options fragments, put a new board in place and then fill them with
 * the game's state. Most other public methods assume those calls have already run. Board moves,
 * option choices and submit presses arrive through the three callback interfaces and are passed on
 * to the ChessGameListener activity. The pending move and the chosen end option are held here,
 * saved with the instance state and sent together when the move is submitted.
 */
package com.veltevik.correspondencechess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.MoveCodec;

public class ChessGameFragment extends Fragment implements ChessGameInfoFragment.MoveSubmitListener,
        BoardFragment.BoardCallback, ChessBoardOptionsFragment.OptionsListener {

    /**
     * Set to the host activity in onAttach and cleared in onDetach; every event passed up to the
     * activity goes through it.
     */
    private ChessGameListener gameListener;

    /**
     * The three fragments are created in startGame or resumeGame, or found again by tag in
     * onCreate after recreation. Most methods use them without a null check.
     */
    private ChessGameInfoFragment infoFragment;
    private ChessBoardOptionsFragment optionsFragment;
    private ChessboardFragment chessboardFragment;
    private Activity activity;

    /**
     * Encoded value of the move made on the board but not yet submitted. 0 means there is no
     * pending move, as when only resigning or claiming a draw.
     */
    private short lastMoveNotYetSubmitted;
    /**
     * End option chosen in the extra options dialog and sent with the move. It is reset to NONE at
     * each startGame and after a rejected draw claim.
     */
    private GameEndOption selectedMoveOption;
    /**
     * Taken from getFragmentManager, so the info, options and board fragments are added to the
     * same manager that holds this fragment and are looked up there by tag.
     */
    private FragmentManager fragmentManager;

    /**
     * Returns null while no board exists, otherwise the board fragment's answer. The info panel
     * uses this value to show the white knight, the black knight or no icon.
     */
    private Boolean getChessboardWhiteToMove() {
        return chessboardFragment == null ? null : chessboardFragment.getWhitePerspectiveIfAllowed();
    }

    /**
     * Shows an information dialog for a failed draw claim, with a message for the kind of claim.
     * Only the three claim options are mapped; any other selected option throws
     * IllegalStateException, so callers must reach this only while a claim is selected.
     */
    private void showClaimDrawFailure() {
        int messageResId;
        if (selectedMoveOption == GameEndOption.CLAIM_DRAW_THREEFOLD) {
            messageResId = R.string.ip_claim_draw_unsuccessful_message_threefold;
        } else if (selectedMoveOption == GameEndOption.CLAIM_DRAW_50_MOVES) {
            messageResId = R.string.ip_claim_draw_unsuccessful_message_50_moves;
        } else if (selectedMoveOption == GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL) {
            messageResId = R.string.ip_claim_draw_unsuccessful_message_insufficient_material;
        } else {
            throw new IllegalStateException();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ip_claim_draw_unsuccessful_no_move)
                .setIcon(R.drawable.as_info)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once these references are cleared, callbacks that use the activity or listener need the
        // next onAttach first.
        activity = null;
        gameListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every transaction here and in startGame and resumeGame uses this manager.
        fragmentManager = getFragmentManager();
        // Fresh start: no pending move and no end option.
        if (savedInstanceState == null) {
            lastMoveNotYetSubmitted = 0;
            selectedMoveOption = GameEndOption.NONE;
        } else {
            // The keys must match those written in onSaveInstanceState; the option is stored as an
            // int code and mapped back with fromCode.
            lastMoveNotYetSubmitted
                    = savedInstanceState.getShort("last move not yet submitted");
            selectedMoveOption = GameEndOption.fromCode(
                    savedInstanceState.getInt("selected move option"));
            // After recreation the manager brings back the fragments it held. Only the references
            // are recovered here, by tag, and an options fragment is added only when none is
            // found.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            infoFragment = (ChessGameInfoFragment) fragmentManager.findFragmentByTag("info fragment");
            optionsFragment = (ChessBoardOptionsFragment) fragmentManager.findFragmentByTag("options fragment");
            if (optionsFragment == null) {
                optionsFragment = new ChessBoardOptionsFragment();
                transaction.add(R.id.chess_game_options_fragment_container, optionsFragment,
                        "options fragment");
            }

            chessboardFragment = (ChessboardFragment) fragmentManager.findFragmentByTag("chessboard fragment");

            transaction.commit();
        }
    }

    /**
     * Shows a radio dialog of end options with the current one checked. OK maps the checked button
     * back to a GameEndOption and applies it through setSelectedMoveOption only if it differs,
     * which refreshes the panel text and the submit button. Cancel changes nothing.
     */
    @Override
    public void openExtraOptions() {
        // Inflate layout:
        final View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_extra_move_options, null);
        final RadioGroup radioGroup = layout.findViewById(R.id.ex_radio_group);
        // Prepare content:
        final GameEndOption currentOption = getSelectedMoveOption();
        RadioButton currentRadioButton;
        switch (currentOption) {
            case NONE:
                currentRadioButton = radioGroup.findViewById(R.id.ex_none);
                break;
            case RESIGN:
                currentRadioButton = radioGroup.findViewById(R.id.ex_resign);
                break;
            case OFFER_DRAW:
                currentRadioButton = radioGroup.findViewById(R.id.ex_offer_draw);
                break;
            case CLAIM_DRAW_50_MOVES:
                currentRadioButton = radioGroup.findViewById(
                        R.id.ex_claim_draw_50_moves);
                break;
            case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
                currentRadioButton = radioGroup.findViewById(
                        R.id.ex_claim_draw_insufficient_material);
                break;
            case CLAIM_DRAW_THREEFOLD:
                currentRadioButton = radioGroup.findViewById(
                        R.id.ex_claim_draw_threefold);
                break;
            default:
                // An option with no matching radio button throws here.
                throw new IllegalArgumentException();
        }
        currentRadioButton.setChecked(true);
        // Create and show:
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ex_option_dialog_title)
                .setIcon(R.drawable.as_sort)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectOption(radioGroup.getCheckedRadioButtonId());
                    }

                    private void selectOption(int checkedRadioButtonId) {
                        GameEndOption selectedOption;
                        switch (checkedRadioButtonId) {
                            case R.id.ex_none:
                                selectedOption = GameEndOption.NONE;
                                break;
                            case R.id.ex_resign:
                                selectedOption = GameEndOption.RESIGN;
                                break;
                            case R.id.ex_offer_draw:
                                selectedOption = GameEndOption.OFFER_DRAW;
                                break;
                            case R.id.ex_claim_draw_50_moves:
                                selectedOption = GameEndOption.CLAIM_DRAW_50_MOVES;
                                break;
                            case R.id.ex_claim_draw_insufficient_material:
                                selectedOption = GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL;
                                break;
                            case R.id.ex_claim_draw_threefold:
                                selectedOption = GameEndOption.CLAIM_DRAW_THREEFOLD;
                                break;
                            default:
                                // An id outside the six known buttons throws.
                                throw new IllegalArgumentException();
                        }
                        if (selectedOption != currentOption) {
                            setSelectedMoveOption(selectedOption);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onCreate under the same keys.
        outState.putShort("last move not yet submitted", lastMoveNotYetSubmitted);
        outState.putInt("selected move option", selectedMoveOption.getCode());
    }

    @Override
    public void openMessages() {
        // A note can be written while the board takes moves. This needs chessboardFragment to
        // exist, or it throws NullPointerException.
        gameListener.openMessages(chessboardFragment.areHintsEnabled());
    }

    @Override
    public void claimTimeWin() {
        // Asks for confirmation, which is offered through a single button. On confirm the activity
        // is told first, then the panel shows the claimed time win (handleGameEnd leaves the board
        // enabled for this ending) and the claim button is hidden.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.claim_time_win_dialog_title)
                .setIcon(R.drawable.as_alarm)
                .setMessage(R.string.claim_time_win_message)
                .setPositiveButton(R.string.claim_time_win,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gameListener.onTimeWinClaimed();
                                handleGameEnd(GameEnding.TIME_WIN_CLAIMED);
                                optionsFragment.hideTimeWinButton();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    public void setTimeWinClaimable(boolean timeWinClaimable) {
        // The flag is passed as setGameEndText's playerEnded argument and chooses which message
        // PlayerDisplayUtils returns for TIME_WIN_CLAIMED.
        infoFragment.setGameEndText(GameEnding.TIME_WIN_CLAIMED, timeWinClaimable);
    }

    public void reportMoveEvents() {
        chessboardFragment.reportMoveEvents();
    }

    public void hideNextGameProgress() {
        // This method and the other null-checked ones may run before the first game has created
        // the options or info fragment.
        if (optionsFragment != null) {
            optionsFragment.hideProgressShowNextGameButton();
        }
    }

    public GameEndOption getSelectedMoveOption() {
        return selectedMoveOption;
    }

    public void showRematchOption() {
        if (infoFragment != null) {
            infoFragment.setRematchVisible(true);
        }
    }

    /**
     * Handles a draw claim made without a move that was turned down. It needs no pending move
     * (otherwise it throws IllegalStateException) and a claim option still selected, or
     * showClaimDrawFailure throws. It then resets the option, restores the my-turn message and
     * shows the option button again so another choice can be made.
     */
    public void rejectDrawClaim() {
        if (lastMoveNotYetSubmitted != 0) {
            throw new IllegalStateException();
        }
        showClaimDrawFailure();
        selectedMoveOption = GameEndOption.NONE;
        infoFragment.updateTurnMessage(true, getChessboardWhiteToMove());
        optionsFragment.showExtraOptionsButton();
    }

    /**
     * Locks the turn after submission: hides the option button and reports a claim option still
     * selected at turn end as failed. It then writes the text for the submitted option and
     * disables board input. The option must be one that setSpecialMoveText maps, or that call
     * throws.
     */
    public void endTurn() {
        optionsFragment.hideExtraOptionsButton();
        if (selectedMoveOption == GameEndOption.CLAIM_DRAW_THREEFOLD
                || selectedMoveOption == GameEndOption.CLAIM_DRAW_50_MOVES
                || selectedMoveOption == GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL) {
            showClaimDrawFailure();
        }
        infoFragment.setSpecialMoveText(selectedMoveOption);
        chessboardFragment.disableMoves();
    }

    public void showNextGameProgress() {
        if (optionsFragment != null) {
            optionsFragment.showProgressHideNextGameButton();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host activity must implement ChessGameListener, or this cast throws
        // ClassCastException.
        gameListener = (ChessGameListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chessboard_parent, container, false);
    }

    /**
     * Shows a game that may be waiting for a move. It clears the pending state, makes sure the
     * info and options fragments exist, swaps in a new board, and then fills the panel and option
     * buttons.
     */
    public void startGame(String title, String fen, int lastMove,
                          boolean messagesEnabled, int plyCount, boolean drawOffer, boolean isWhite,
                          GameEnding gameEnding, boolean myTurn, boolean showTimeWinButton,
                          ChessVariant variant, boolean isCardAnimationEnabled, short[] lastMoves) {
        // A finished game never takes moves, so myTurn is forced off; this also keeps the extra
        // options button hidden below.
        if (gameEnding != null && myTurn) {
            myTurn = false;
        }
        // The side to move follows from colour and turn: it is white when playing white on my turn
        // or black on the opponent's turn. For example, playing black while waiting for the
        // opponent gives true; the value is null once the game has ended.
        lastMoveNotYetSubmitted = 0;
        selectedMoveOption = GameEndOption.NONE;
        // Data for infoFragment:
        Boolean isWhiteToMove = gameEnding != null ? null :
                isWhite && myTurn
                        || !isWhite && !myTurn;
        // Regular chess board:
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (infoFragment == null) {
            infoFragment = new ChessGameInfoFragment();
            transaction.add(R.id.chess_game_info_fragment_container, infoFragment,
                    "info fragment");
        }
        if (optionsFragment == null) {
            optionsFragment = new ChessBoardOptionsFragment();
            transaction.add(R.id.chess_game_options_fragment_container, optionsFragment,
                    "options fragment");
        }

        // A new board instance is built every time, and replace removes the board shown before.
        chessboardFragment = ChessboardFragment.newInstance(fen, lastMove, isWhite,
                myTurn, variant, lastMoves);
        // The slide animation runs only when a board is already shown and animations are on, so
        // the first board appears without it.
        if (fragmentManager.findFragmentByTag("chessboard fragment") != null
                && isCardAnimationEnabled) {
            transaction.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit);
        }
        transaction.replace(R.id.chessboard_container, chessboardFragment,
                "chessboard fragment");
        transaction.commit();
        // Runs the transaction now so the info and options fragments have their views before the
        // calls below. updateGameInfo uses rematchButton, which exists only after the info
        // fragment's onCreateView.
        fragmentManager.executePendingTransactions();
        // Other stuff:
        infoFragment.updateGameInfo(title, plyCount, drawOffer, gameEnding, myTurn,
                isWhiteToMove);
        // The option button needs my turn and at least one ply played. For example, plyCount 0
        // with white to start hides it.
        if (myTurn && plyCount > 0) {
            optionsFragment.showExtraOptionsButton();
        } else {
            optionsFragment.hideExtraOptionsButton();
        }
        // A claimable time win shows its button together with a long toast.
        if (showTimeWinButton) {
            optionsFragment.showTimeWinButton();
            Toast.makeText(activity, R.string.claim_time_toast, Toast.LENGTH_LONG).show();
        } else {
            optionsFragment.hideTimeWinButton();
        }
        optionsFragment.updateEmailIcon(messagesEnabled);
    }

    @Override
    public void onSubmitMove() {
        // Sends the pending move, 0 if there is none, together with the chosen option.
        gameListener.onMoveSubmitted(lastMoveNotYetSubmitted, selectedMoveOption);
    }

    public void setNextGameCount(int nextGameCount) {
        if (optionsFragment != null) {
            optionsFragment.setNextGameCount(nextGameCount);
        }
    }

    @Override
    public void onBoardUpdated() {
        // Any board update is reported to the activity as a flip.
        gameListener.onBoardFlipped();
    }

    /**
     * Shows a finished game with the same fragment setup as startGame, but the board is always
     * created with myTurn false. The panel shows the ending, credited to the player unless the
     * opponent ended it, and the option and time-win buttons are hidden. The pending move and the
     * option are left as they were.
     */
    public void resumeGame(String title, String fen, int lastMove, boolean messagesEnabled,
                           int plyCount, boolean isWhite, GameEnding gameEnding,
                           boolean opponentEnded, ChessVariant variant, boolean isCardAnimationEnabled,
                           short[] lastMoves) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (infoFragment == null) {
            infoFragment = new ChessGameInfoFragment();
            transaction.add(R.id.chess_game_info_fragment_container, infoFragment,
                    "info fragment");
        }
        if (optionsFragment == null) {
            optionsFragment = new ChessBoardOptionsFragment();
            transaction.add(R.id.chess_game_options_fragment_container, optionsFragment,
                    "options fragment");
        }

        chessboardFragment = ChessboardFragment.newInstance(fen, lastMove, isWhite,
                false, variant, lastMoves);
        if (fragmentManager.findFragmentByTag("chessboard fragment") != null
                && isCardAnimationEnabled) {
            transaction.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit);
        }
        transaction.replace(R.id.chessboard_container, chessboardFragment, "chessboard fragment");
        transaction.commit();
        fragmentManager.executePendingTransactions();
        // Other stuff:
        infoFragment.updateGameEndInfo(title, plyCount, gameEnding, opponentEnded);
        optionsFragment.hideExtraOptionsButton();
        optionsFragment.hideTimeWinButton();
        optionsFragment.updateEmailIcon(messagesEnabled);
    }

    public void setSelectedMoveOption(GameEndOption selectedMoveOption) {
        // The submit button depends on both the option and the pending move, so both are passed on
        // after storing.
        this.selectedMoveOption = selectedMoveOption;
        infoFragment.updateSpecialMoveInfo(selectedMoveOption, getChessboardWhiteToMove());
        infoFragment.updateSubmitButton(selectedMoveOption, lastMoveNotYetSubmitted);
    }

    @Override
    public void onMove(MoveCodec lastMove) {
        // The activity is told before the pending value is replaced. A value of 0 clears the
        // pending move, and with no option chosen the panel falls back to the turn message.
        gameListener.onPendingMoveChanged();
        lastMoveNotYetSubmitted = lastMove.getValue();
        infoFragment.updateLastMove(lastMove, selectedMoveOption, getChessboardWhiteToMove());
    }

    @Override
    public void flipBoard() {
        chessboardFragment.flipBoard();
    }

    public void setGameTitle(String title, boolean rematchAllowed) {
        // Needs the info fragment to exist and have its view.
        infoFragment.setGameTitle(title);
        infoFragment.setRematchVisible(rematchAllowed);
    }

    public void handleGameEnd(GameEnding gameEnding) {
        optionsFragment.hideExtraOptionsButton();
        // When time has expired the end message is not told as the player's and the board stays
        // enabled. For other endings the board is locked, except for TIME_WIN_CLAIMED.
        if (gameEnding == GameEnding.TIME_EXPIRED) {
            infoFragment.setGameEndText(gameEnding, false);
        } else {
            infoFragment.setGameEndText(gameEnding, true);
            if (gameEnding != GameEnding.TIME_WIN_CLAIMED) {
                chessboardFragment.disableMoves();
            }
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface ChessGameListener {

        void onMoveSubmitted(short move, GameEndOption selectedMoveOption);

        void openMessages(boolean canWrite);

        void onBoardFlipped();

        void onPendingMoveChanged();

        void onTimeWinClaimed();
    }

}
