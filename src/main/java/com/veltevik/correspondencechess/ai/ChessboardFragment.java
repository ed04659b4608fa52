package com.veltevik.correspondencechess.ai;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.veltevik.correspondencechess.BoardFragment;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.MemorableSquare;
import com.veltevik.correspondencechess.chess.Square;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Chessboard used while playing against an AI.
 */
public class ChessboardFragment extends BoardFragment {

    private PlayListener playListener;
    private ArrayList<MemorableSquare> updatedSquares;

    /**
     * Releases the reference to the play listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        playListener = null;
    }

    /**
     * Parse the FEN and move sequence.<br/>
     * <br/>
     * Notifies the play listener if it is not the user's turn.
     *
     * @param savedInstanceState previously saved instance state, or null if there was
     *                           no such state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing arguments bundle throws here. The FEN may be null.
        String fen = Objects.requireNonNull(args).getString("fen", null);
        short[] moves;
        // Variant 2 builds a full game from the FEN. Any other value builds a single position.
        if (args.getInt("var") == 2) {
            game = ChessPosition.createGame(fen);
        } else {
            game = ChessPosition.createPosition(fen);
        }
        // On a fresh start the initial moves are replayed. After a restore, every saved move is
        // replayed instead, so the board comes back to the same state.
        if (savedInstanceState == null) {
            moves = args.getShortArray("initial moves");
            updatedSquares = new ArrayList<MemorableSquare>();
        } else {
            moves = savedInstanceState.getShortArray("all moves");
            updatedSquares = savedInstanceState.getParcelableArrayList("updated squares");
        }
        // Throws NullPointerException if no move array was supplied.
        for (int i = 0; i < moves.length; ++i) {
            game.playMove(moves[i]);
        }

        addLastMoveSquares();

        boolean isUserTurn = isUserTurn();
        drawBoard(isUserTurn);
        // If the opponent is to move after setup, the play listener is told at once so it can
        // start the reply.
        if (!isUserTurn)
            notifyPlayListener();
    }

    /**
     * Saves the whole game up to this point in time.
     *
     * @param outState The object to save to.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the full move list lets onCreate rebuild the game by replaying it.
        outState.putShortArray("all moves", game.getMoves());
        outState.putParcelableArrayList("updated squares", updatedSquares);
    }

    /**
     * Permits selection only if user is about to play.
     *
     * @return True if user is the side to play.
     */
    @Override
    protected boolean canSelect(Square sq) {
        // Selection needs both the user's turn and the listener's permission. The listener must
        // already be attached.
        return isUserTurn() && playListener.isPlayable();
    }

    /**
     * Used to restrict following possible moves to allowed cases.
     *
     * @return True if hints are allowed.
     */
    @Override
    protected boolean areHintsEnabled() {
        return playListener.isPlayable();
    }

    /**
     * Returns the code of the last move that was made.
     *
     * @return The code of the last move that was made.
     */
    @Override
    protected short getLastMoveCode() {
        return game.getLastMoveCode();
    }

    /**
     * Tells whether this board was created with variant 2.
     *
     * @return True for variant 2.
     */
    @Override
    protected boolean isChess960() {
        return 2 == getArguments().getInt("var");
    }

    /**
     * Asks the game whether it ended in stalemate.
     *
     * @return The game's answer.
     */
    public boolean isFinishedByStalemate() {
        return game.isStalemate();
    }

    /**
     * Asks the game whether it ended in checkmate.
     *
     * @return The game's answer.
     */
    public boolean isFinishedByMate() {
        return game.isCheckmate();
    }

    /**
     * Redraws the whole board for the current position.
     */
    public void refreshBoard() {
        drawBoard(isUserTurn() && playListener.isPlayable());
    }

    /**
     * Creates a new board fragment.
     *
     * @param orientation  True if white down.
     * @param var          Variant of the current game.
     * @param fen          FEN code if this board displays a problem.
     * @param initialMoves Initial moves to be displayed on the board.
     * @return ChessboardFragment fragment.
     */
    public static ChessboardFragment newInstance(boolean orientation,
                                                 int var, String fen, short[] initialMoves) {
        ChessboardFragment fragment = new ChessboardFragment();

        Bundle args = new Bundle();
        args.putBoolean("is white perspective", orientation);
        args.putInt("var", var);
        args.putString("fen", fen);
        args.putShortArray("initial moves", initialMoves);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks up the play fragment of the activity as the play listener.
     *
     * @param context Context for this app.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment tagged "play fragment" is not a PlayListener,
        // and NullPointerException later if no such fragment exists.
        playListener = (PlayListener) (((FragmentActivity) context)
                .getSupportFragmentManager().findFragmentByTag("play fragment"));
    }

    /**
     * Inflates the view.
     *
     * @param inflater           the LayoutInflater.
     * @param container          the parent ViewGroup.
     * @param savedInstanceState the savedInstanceState.
     * @return the user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The layout choice must agree with isUserTurn, which reads the same flag to decide the
        // user's colour.
        if (getArguments().getBoolean("is white perspective")) {
            rootView = inflater.inflate(
                    R.layout.fragment_chessboard_child, container, false);
        } else {
            rootView = inflater.inflate(
                    R.layout.fragment_chessboard_child_upside_down, container, false);
        }
        return rootView;
    }

    @Override
    protected BoardFragment.BoardCallback createCallback(FragmentActivity activity) {
        return (BoardCallback) activity;
    }

    /**
     * Passes a move with promotion to the game engine.
     *
     * @param sq1              Source square.
     * @param sq2              Target square.
     * @param promo            Piece to be promoted to.
     * @param updatedSqrsColor New squares to be highlighted as last move.
     */
    @Override
    protected void executeMove(Square sq1, Square sq2, int promo,
                               ArrayList<MemorableSquare> updatedSqrsColor) {
        game.findMove(sq1, sq2, promo);
        postSquaresUpdate(updatedSqrsColor);
    }

    /**
     * Refreshes the board on the UI thread and notifies the play listener if it is not the
     * user's turn.
     *
     * @param updatedSqrs Squares for the update of a last move.
     */
    private void postSquaresUpdate(final ArrayList<MemorableSquare> updatedSqrs) {
        // Without an activity the move is still applied to the game, but the board is not redrawn.
        if (null == activity)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBoard(updatedSqrs);
            }
        });
        // This check reads the game state right after the move, without waiting for the posted
        // redraw.
        if (!isUserTurn()) {
            notifyPlayListener();
        }
    }

    /**
     * Passes the current game to the play listener.
     */
    private void notifyPlayListener() {
        if (playListener != null)
            playListener.onBoardUpdated(game);
    }

    /**
     * Gets the information if the user is about to play.
     *
     * @return The user turn.
     */
    private boolean isUserTurn() {
        boolean players_white = getArguments().getBoolean(
                "is white perspective");
        boolean side_to_move_is_white = game.isWhiteToMove();
        // The user plays the colour shown at the bottom, so it is the user's turn when that colour
        // is to move.
        return players_white && side_to_move_is_white ||
                (!players_white) && !side_to_move_is_white;
    }

    /**
     * Updates the chessboard to the new state of the game. If it is not the user's turn, the
     * last move is passed to the callback.
     *
     * @param updatedSqrs Squares for the update of a last move.
     */
    private void refreshBoard(ArrayList<MemorableSquare> updatedSqrs) {
        clearSquares(homeSquares);
        clearSquares(lastSquares);
        lastSquares = game.getLastMoveSquares();
        setMemorableSquares(updatedSqrs);
        // Once either end condition holds, no pieces are highlighted.
        boolean returnToNormal = (game.isCheckmate() || game.isStalemate());
        boolean isUserTurn = isUserTurn();
        for (Square sq : Square.values()) {
            findSquareView(sq).setDraggable(!returnToNormal &&
                    isUserTurn && game.isOwnPiece(sq));
        }
        // Only the opponent's last move is reported through the callback, and its squares are kept
        // for saving.
        if (!isUserTurn) {
            updatedSquares = updatedSqrs;
            callback.onMove(game.getLastMove());
        }
    }

    /**
     * Passes a move without promotion to the game engine.
     *
     * @param sq1              Source square.
     * @param sq2              Target square.
     * @param updatedSqrsColor Array of MemorableSquare to set before refreshing the board.
     */
    @Override
    protected void executeCastling(Square sq1, Square sq2,
                                   ArrayList<MemorableSquare> updatedSqrsColor) {
        game.findMove(sq1, sq2);
        postSquaresUpdate(updatedSqrsColor);
    }

    /**
     * Passes the result of an AI analysis to the board.
     *
     * @param result Best move found.
     */
    public void onAiResult(AiMove result) {
        AiMove.MoveAction action = result.getAction();
        // Draw acceptance and resignation carry no move, so only other actions change the board.
        if ((action != AiMove.MoveAction.ACCEPT_DRAW_OFFER) &&
                (action != AiMove.MoveAction.RESIGN)) {
            applyMove(result.getMove());
        }
    }

    public interface PlayListener {

        void onBoardUpdated(ChessPosition game);

        boolean isPlayable();
    }
}
