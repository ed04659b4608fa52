/*
 * Drives ChessPosition and LiveGame as the board screens do: moves are played from square to
 * square through findMove. The tests read back move labels, FEN text, stones and legal
 * destinations. Standard positions come from createPosition and Chess960 layouts from createGame.
 * In the Chess960 tests, castling is referred to by raw move codes that are looked up in
 * getAllMoves or played directly. Undo is checked against FEN to show that it restores pieces and
 * castling.
 */
package com.veltevik.correspondencechess.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The chess model as the boards drive it: moves by square, end of game, draws and move text. */
public class ChessPositionTest {
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /** Plays moves such as "e2e4" or "a7a8q" as a tap from square to square does. */
    static List<String> play(ChessPosition game, String moves) {
        List<String> labels = new ArrayList<>();
        for (String move : moves.split(" ")) {
            Square from = Square.valueOf(move.substring(0, 2).toUpperCase());
            Square to = Square.valueOf(move.substring(2, 4).toUpperCase());
            // The optional fifth character picks the promotion piece by its place in " nbrq": n
            // gives 1, b 2, r 3, q 4, and no fifth character gives 0.
            game.findMove(from, to, move.length() > 4 ? " nbrq".indexOf(move.charAt(4)) : 0);
            labels.add(game.getLastMove().getLabel());
        }
        return labels;
    }

    @Test
    public void checkmateAndStalemateEndTheGame() {
        LiveGame game = ChessPosition.createPosition(START);
        assertEquals("[f3, e5, g4, Qh4#]", play(game, "f2f3 e7e5 g2g4 d8h4").toString());
        assertTrue(game.isCheckmate());
        assertFalse(game.isStalemate());
        assertTrue(game.getDestinations(Square.E1).isEmpty());

        LiveGame stale = ChessPosition.createPosition("7k/8/6K1/8/8/8/8/5Q2 w - - 0 1");
        // Qf7 covers g7, g8 and h7 together with the king on g6, yet gives no check, so Black has
        // no move.
        play(stale, "f1f7");
        assertTrue(stale.isStalemate());
        assertFalse(stale.isCheckmate());
    }

    @Test
    public void enPassantRemovesThePassedPawn() {
        LiveGame game = ChessPosition.createPosition(START);
        play(game, "e2e4 a7a6 e4e5 d7d5");
        assertTrue(game.getDestinations(Square.E5).contains(Square.D6));
        assertEquals("[exd6]", play(game, "e5d6").toString());
        // The taken pawn leaves d5, not d6, so getStone reports 0 there, and the move counts as a
        // capture even though its target square was empty.
        assertEquals(0, game.getStone(Square.D5.getIndex()));
        assertTrue(game.isLastMoveCapture());
        // The right to take en passant is lost after one move.
        LiveGame late = ChessPosition.createPosition(START);
        // h2h3 and h7h6 pass a full turn, so the chance lapses.
        play(late, "e2e4 a7a6 e4e5 d7d5 h2h3 h7h6");
        assertFalse(late.getDestinations(Square.E5).contains(Square.D6));
    }

    @Test
    public void promotionPutsTheChosenPiece() {
        LiveGame game = ChessPosition.createPosition("1n5k/P7/8/8/8/8/8/K7 w - - 0 1");
        assertEquals(2, game.getDestinations(Square.A7).size());
        assertEquals("[axb8=N]", play(game, "a7b8n").toString());
        assertEquals(-1, game.getStone(Square.B8.getIndex()));
        // Undoing the capture brings the knight back to b8, as the FEN below shows.
        game.undoMove();
        play(game, "a7a8q");
        assertEquals(-4, game.getStone(Square.A8.getIndex()));
        assertEquals("Qn5k/8/8/8/8/8/8/K7 b - - 0 1", game.getFen());
    }

    @Test
    public void standardCastlingMovesTheRookAndNeedsASafePath() {
        LiveGame game = ChessPosition.createPosition("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        assertEquals("[O-O, O-O-O]", play(game, "e1g1 e8c8").toString());
        // Both rooks have crossed their kings, the castling field is emptied, and two quiet moves
        // raise the half-move clock to 2.
        assertEquals("2kr3r/8/8/8/8/8/8/R4RK1 w - - 2 2", game.getFen());

        // A rook on f8 guards f1, so only the queen side is open; a moved rook loses its right.
        LiveGame guarded = ChessPosition.createPosition("5rk1/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertFalse(guarded.getDestinations(Square.E1).contains(Square.G1));
        assertTrue(guarded.getDestinations(Square.E1).contains(Square.C1));
        play(guarded, "a1a2 f8f7 a2a1 f7f8");
        assertFalse(guarded.getDestinations(Square.E1).contains(Square.C1));
    }

    @Test
    public void chess960CastlingGoesThroughTheCastlingPosition() {
        // The castling field reads "-", yet castling is offered, so in this layout the right does
        // not come from that field.
        ChessPosition game = ChessPosition.createGame("rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w - - 0 1");
        short queenSide = 110;
        assertTrue(game.getAllMoves().contains(queenSide));
        assertTrue(game.getDestinations(Square.B1).contains(Square.C1));
        game.playMove(queenSide);
        assertEquals("O-O-O", game.getLastMove().getLabel());
        // The king lands on c1 and the a1 rook on d1; the half-move clock counts the castling as a
        // quiet move.
        assertEquals("rk5r/pppppppp/8/8/8/8/PPPPPPPP/2KR3R b - - 1 1", game.getFen());
        play(game, "d7d5 h2h3");
        // Three undos take back h2h3, d7d5 and the castling, and the castling is offered again
        // afterwards.
        game.undoMove();
        game.undoMove();
        game.undoMove();
        assertEquals("rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w - - 0 1", game.getFen());
        assertTrue(game.getAllMoves().contains(queenSide));

        // A pawn on d2 guards c1 and e1, which the king would cross on either side.
        ChessPosition guarded = ChessPosition.createGame("rk5r/ppp1pppp/8/8/8/8/PPPpPPPP/RK5R w - - 0 1");
        // Neither 110 nor 117, both offered in the unguarded layout, is offered here.
        assertFalse(guarded.getAllMoves().contains(queenSide));
        assertFalse(guarded.getAllMoves().contains((short) 117));
    }

    @Test
    public void chess960CastlingRightsFollowRookMovesAndCaptures() {
        // A king-side castling once offered is no longer offered when its rook has left.
        ChessPosition moved = ChessPosition.createGame("rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w - - 0 1");
        assertTrue(moved.getAllMoves().contains((short) 117));
        play(moved, "h2h3 h7h6 h1h2 h8h7");
        assertFalse(moved.getAllMoves().contains((short) 117));
        assertTrue(moved.getAllMoves().contains((short) 110));

        // A rook taken on its home square takes its castling with it.
        ChessPosition taken = ChessPosition.createGame("rk5r/8/8/4B3/8/8/8/RK5R w - - 0 1");
        // Black is now to move: 217 is gone with the rook, while 210 is still offered.
        play(taken, "e5h8");
        assertFalse(taken.getAllMoves().contains((short) 217));
        assertTrue(taken.getAllMoves().contains((short) 210));
    }

    @Test
    public void chess960LoneRookRightOfTheKingCastlesOnTheKingSide() {
        // Knights on e1 and e8 stand in the way of each king's king-side castling.
        ChessPosition game = ChessPosition.createGame("1k2n2r/8/8/8/8/8/8/1K2N2R w - - 0 1");
        // Each code is checked with its side to move: 117 for White, 217 for Black after e1f3, and
        // 117 again once both knights have left.
        assertFalse(game.getAllMoves().contains((short) 117));
        play(game, "e1f3");
        assertFalse(game.getAllMoves().contains((short) 217));
        play(game, "e8f6");
        assertTrue(game.getAllMoves().contains((short) 117));
    }

    @Test
    public void variantsStartFromTheirOwnPositions() {
        assertEquals(20, ChessPosition.createPosition(ChessVariant.REGULAR.getStartFen()).getAllMoves().size());
        // Upside down: the pawns stand before their own pieces, so only the knights can move.
        LiveGame upsideDown = ChessPosition.createPosition(ChessVariant.UPSIDE_DOWN.getStartFen());
        assertEquals(4, upsideDown.getAllMoves().size());
        // b8c6 frees b8, so White's b7 pawn promotes with its first step.
        assertEquals("[Nc6, Nc3, b8=Q]", play(upsideDown, "b8c6 b1c3 b7b8q").toString());
        // The FEN is read once, so the game is compared with the same string it was made from.
        String fen = ChessVariant.CHESS960.getStartFen();
        ChessPosition chess960 = ChessPosition.createGame(fen);
        assertEquals(fen, chess960.getFen());
        assertTrue(chess960.getAllMoves().size() >= 18);
    }

    @Test
    public void moveTextOfAShortGameAndItsReplayFromCodes() {
        LiveGame game = ChessPosition.createPosition(START);
        // Nbd2 names its file because the f3 knight could also reach d2, and e8c8 gives Black's
        // O-O-O.
        List<String> labels = play(game,
                "e2e4 e7e5 g1f3 b8c6 f1b5 a7a6 b5c6 d7c6 e1g1 c8g4 d2d3 d8d6 b1d2 e8c8 d2c4 d6d3");
        assertEquals("[e4, e5, Nf3, Nc6, Bb5, a6, Bxc6, dxc6, O-O, Bg4, d3, Qd6, Nbd2, O-O-O, Nc4, Qxd3]",
                labels.toString());
        short[] codes = game.getMoves();
        LiveGame replay = ChessPosition.createPosition(START);
        for (short code : codes) {
            // No code is 0, and none lies in 101..299, the range holding the codes 110, 117, 210
            // and 217 used above, even though both sides castle in this game.
            assertFalse(code == 0 || (code >= 101 && code <= 299));
            replay.playMove(code);
        }
        assertEquals(game.getFen(), replay.getFen());
        // Sixteen half-moves were replayed, so getPlyNumber() is 16.
        assertEquals(17, replay.getBoard().getPlyNumber() + 1);
    }
}
