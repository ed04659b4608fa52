/*
 * The ChessPosition for standard games. Moves go straight to the board's doMove, and there are no
 * extra moves beyond those the board generates. The two-argument findMove and playCastling always
 * throw, so a castling code passed to playMove fails here.
 */
package com.veltevik.correspondencechess.chess;

import engine.moves.MoveCode;
import engine.rules.IllegalMoveException;
import java.util.ArrayList;

public class LiveGame extends ChessPosition {
    public LiveGame(Board board) {
        this.board = board;
    }

    @Override
    public short findMove(Square source, Square destination, int promotion) {
        // encodeMove builds the en-passant code itself and leaves every other move to the board.
        // The move is played before it is returned, so calling findMove changes the position.
        short move = encodeMove(source.getIndex(), destination.getIndex(), promotion);
        try {
            this.board.doMove(move);
        } catch (IllegalMoveException e) {
            // An engine rejection is turned into an unchecked exception that names both squares.
            throw new IllegalArgumentException("Illegal move: " + source + " to " + destination);
        }
        return move;
    }

    @Override
    protected void applyMove(short move) {
        try {
            board.doMove(move);
        } catch (IllegalMoveException e) {
            // The engine exception is replaced by a RuntimeException with no message or cause.
            throw new RuntimeException();
        }
    }

    @Override
    public MoveCodec getLastMove() {
        // The board's last move is wrapped even when it is null. The snapshot's getLabel then
        // returns null.
        return new PositionSnapshot(this.board.getLastMove());
    }

    @Override
    public short getLastMoveCode() {
        return board.getLastShortMove();
    }

    @Override
    public short findMove(Square source, Square destination) {
        throw new IllegalArgumentException("Illegal move: " + source + " to " + destination);
    }

    @Override
    public short playCastling(short shortMove) {
        throw new IllegalArgumentException("Illegal move: " + shortMove);
    }

    @Override
    public ArrayList<Square> getLastMoveSquares() {
        ArrayList<Square> squares = new ArrayList<>();
        short lastMove = this.board.getLastShortMove();
        // A code of 0 means there is no last move and gives an empty list. Otherwise the list
        // holds [from, to].
        if (lastMove != 0) {
            squares.add(Square.fromIndex(MoveCode.getFromSquare(lastMove)));
            squares.add(Square.fromIndex(MoveCode.getToSquare(lastMove)));
        }
        return squares;
    }

    @Override
    public void undoMove() {
        board.undoMove();
    }

    @Override
    protected short[] getExtraMoves() {
        // null tells ChessPosition that there are no extra moves, and both of its readers check
        // for it.
        return null;
    }
}
