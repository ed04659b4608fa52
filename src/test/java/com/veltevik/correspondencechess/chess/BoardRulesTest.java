/*
 * Counts the leaves of the legal-move tree with a recursive perft over Board.doMove and undoMove.
 * The totals are checked against known counts for four positions that exercise castling, en
 * passant, promotion and pins. After that the start board is checked to be unchanged.
 */
package com.veltevik.correspondencechess.chess;

import static org.junit.Assert.assertEquals;

import engine.rules.IllegalMoveException;
import org.junit.Test;

/** Legal moves and move making of the position behind ChessPosition, counted by perft. */
public class BoardRulesTest {
    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * At depth 1 the legal moves are counted without being played; deeper levels play each move,
     * recurse and undo. depth must be at least 1, since 0 never reaches the base case.
     */
    private static long perft(Board board, int depth) throws IllegalMoveException {
        short[] moves = board.getAllMoves();
        if (depth == 1) {
            return moves.length;
        }
        long nodes = 0;
        for (short move : moves) {
            board.doMove(move);
            nodes += perft(board, depth - 1);
            board.undoMove();
        }
        return nodes;
    }

    @Test
    public void countsLegalMovesFromKnownPositions() throws IllegalMoveException {
        Board start = ChessPosition.createPosition(START).getBoard();
        assertEquals(20, perft(start, 1));
        assertEquals(8902, perft(start, 3));
        // Every doMove is paired with undoMove, so the board must end at its starting FEN.
        assertEquals(START, start.getFen());
        // Castling both ways, en passant, promotions and pins.
        Board kiwipete = ChessPosition.createPosition(
                "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1").getBoard();
        assertEquals(2039, perft(kiwipete, 2));
        assertEquals(97862, perft(kiwipete, 3));
        Board endgame = ChessPosition.createPosition("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1").getBoard();
        assertEquals(2812, perft(endgame, 3));
        Board promotions = ChessPosition.createPosition(
                "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1").getBoard();
        assertEquals(9467, perft(promotions, 3));
    }
}
