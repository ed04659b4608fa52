package com.veltevik.correspondencechess.chess;

import java.util.List;

public class Game {
    private ChessPosition board;

    public void addMove(short move) {
        board.playMove(move);
    }

    /** Compares the plies since the last capture or pawn move. */
    public boolean isFiftyMoveRule() {
        /*
        Fifty-move rule prescribes that a game is immediately drawn if 50 consecutive moves have been made by each side
        and (1) no capture has been made, and (2) no pawn has been moved.
        */
        return board.getFiftyMoveClock() >= 100;
    }

    public boolean isCheck() {
        return board.getBoard().isCheck();
    }

    public boolean isStalemate() {
        return board.isStalemate();
    }

    public boolean isInsufficientMaterial() {
        return board.isInsufficientMaterial();
    }

    public boolean isThreefoldRepetition() {
        return board.isThreefoldRepetition();
    }

    public boolean canClaimThreefoldRepetition() {
        return isThreefoldRepetition();
    }

    public boolean canClaimFiftyMoveRule() {
        return isFiftyMoveRule();
    }

    public boolean canClaimInsufficientMaterial() {
        return isInsufficientMaterial();
    }

    /**
     * Chess960 positions are built with createGame, others with createPosition; moves are replayed
     * in list order.
     */
    public Game(String fen, List<PgnMove> moves, ChessVariant variant) {
        ChessPosition board;
        if (variant.isChess960()) {
            board = ChessPosition.createGame(fen);
        } else {
            board = ChessPosition.createPosition(fen);
        }
        for (int index = 0; index < moves.size(); index++) {
            board.playMove((short) moves.get(index).getMove());
        }
        this.board = board;
    }

    /**
     * Variant id 2 is matched as a raw number here, which is the Chess960 mode code and not any
     * full variant code such as 21.
     */
    public Game(String fen, List<Short> moves, int variantId) {
        ChessPosition board;
        if (variantId == 2) {
            board = ChessPosition.createGame(fen);
        } else {
            board = ChessPosition.createPosition(fen);
        }
        for (int index = 0; index < moves.size(); index++) {
            board.playMove(moves.get(index));
        }
        this.board = board;
    }
}
