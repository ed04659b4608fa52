package com.veltevik.correspondencechess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.BoardTheme;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.MemorableSquare;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.chess.StoneTint;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Board on which isChess960 is always false and castlings are rejected. The position and
 * last move code survive recreation through the saved state.
 */
public class ChessboardFragment2 extends BoardFragment {

    private ChessboardListener host;
    private short lastMove;

    private void refreshSquares(boolean animate) {
        SquareFragment squareFragment;
        for (Square square : Square.values()) {
            squareFragment = findSquareView(square);
            squareFragment.setSquareBackground(squareBackground(square));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so any host call after this throws NullPointerException.
        host = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement ChessboardListener, otherwise this cast throws
        // ClassCastException.
        host = (ChessboardListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes one eighth of boardSize, rounded down by integer division; for example, a
        // boardSize of 803 gives 100.
        host.showColorChoice(boardSize / 8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChessVariant defaultVariant = ChessVariant.REGULAR_1;
        // With no saved state, play starts from the default variant's starting FEN and last move
        // code 0. Otherwise both are restored under the keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            game = ChessPosition.createPosition(defaultVariant.getStartFen());
            lastMove = 0;
        } else {
            String fen = savedInstanceState.getString("fen");
            game = ChessPosition.createPosition(fen);
            lastMove = savedInstanceState.getShort("last move");
        }
        drawBoard(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("fen", game.getFen());
        outState.putShort("last move", lastMove);
    }

    @Override
    protected boolean canSelect(Square square) {
        return areHintsEnabled();
    }

    @Override
    protected boolean areHintsEnabled() {
        // Selection and hints stay off once the game has ended in mate or stalemate.
        return !game.isCheckmate() && !game.isStalemate();
    }

    @Override
    protected short getLastMoveCode() {
        return lastMove;
    }

    public void setDarkSquareTheme(BoardTheme boardTheme) {
        AppPreferences.setDarkSquareTheme(activity, boardTheme);
        refreshSquares(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chessboard_child, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BoardFragment.BoardCallback createCallback(FragmentActivity activity) {
        return (BoardFragment.BoardCallback) activity;
    }

    public void updateLightStones(StoneTint stoneTint) {
        for (Square square : Square.values()) {
            int piece = game.getStone(square.getIndex());
            // Negative piece codes are drawn with WhiteStone and the light pieces' tint; positive
            // codes are handled in updateDarkStones.
            if (piece < 0) {
                findSquareView(square).setStoneImage(WhiteStone.getStoneDrawable(piece, stoneTint));
            }
        }
    }

    @Override
    protected void executeMove(Square from, Square to, int promotion, ArrayList<MemorableSquare> memorableSquares) {
        // Old home and last-move highlights are cleared before lastSquares is replaced, so no
        // stale highlight remains. The host is notified only after the highlights are updated.
        lastMove = game.findMove(from, to, promotion);
        clearSquares(homeSquares);
        clearSquares(lastSquares);
        lastSquares = game.getLastMoveSquares();
        setMemorableSquares(memorableSquares);
        host.onBoardChanged();
        SquareFragment squareFragment;
        for (Square square : Square.values()) {
            squareFragment = findSquareView(square);
            // A mate or a stalemate strips touch listeners from every square; in the second case
            // setGameOver receives false. Otherwise only squares holding own pieces become
            // draggable.
            if (game.isCheckmate() || game.isStalemate()) {
                squareFragment.clearTouchListeners();
            } else {
                squareFragment.setDraggable(game.isOwnPiece(square));
            }
        }
        if (game.isCheckmate() || game.isStalemate()) {
            host.setGameOver(game.isCheckmate());
        }
    }

    @Override
    protected void executeCastling(Square from, Square to, ArrayList<MemorableSquare> memorableSquares) {
        // Castling is not supported on this board; this always throws.
        throw new IllegalStateException();
    }

    public void setLightSquareTheme(BoardTheme boardTheme) {
        AppPreferences.setLightSquareTheme(activity, boardTheme);
        refreshSquares(false);
    }

    @Override
    protected boolean isChess960() {
        return false;
    }

    public void updateDarkStones(StoneTint stoneTint) {
        for (Square square : Square.values()) {
            int piece = game.getStone(square.getIndex());
            if (piece > 0) {
                findSquareView(square).setStoneImage(BlackStone.getStoneDrawable(piece, stoneTint));
            }
        }
    }

    public interface ChessboardListener {

        void showColorChoice(int squareSize);

        void setGameOver(boolean checkmate);

        void onBoardChanged();
    }
}
