/*
 * Checks how a saved Game decides threefold repetition, the fifty-move rule and insufficient
 * material, by replaying moves on a LiveGame and handing its recorded move codes to Game, and
 * compares the repetition result with the board's own position-key test. It also exports games
 * through PgnExporter with a PgnHeader and looks for the expected tags and movetext in the
 * resulting PGN text.
 */
package com.veltevik.correspondencechess.chess;

import static com.veltevik.correspondencechess.chess.ChessPositionTest.START;
import static com.veltevik.correspondencechess.chess.ChessPositionTest.play;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltevik.correspondencechess.GameKind;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The draw claims of a saved game as the training screen checks them, and the PGN export. */
public class GameAndPgnTest {
    /**
     * Plays the space-separated moves from the given FEN and copies the board's move history into
     * a boxed list, the form Game takes.
     */
    private static List<Short> codes(String fen, String moves) {
        LiveGame game = ChessPosition.createPosition(fen);
        play(game, moves);
        List<Short> codes = new ArrayList<>();
        for (short code : game.getBoard().getMoveHistory()) {
            codes.add(code);
        }
        return codes;
    }

    @Test
    public void drawClaimsFollowTheRules() {
        // Seven plies that move both knights out and back: the start position is seen at the start
        // and after ply 4, twice in all, so there is no claim yet; the eighth ply, f6g8, brings it
        // back a third time.
        String knights = "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1";
        assertFalse(new Game(START, codes(START, knights), 1).canClaimThreefoldRepetition());
        Game repeated = new Game(START, codes(START, knights + " f6g8"), 1);
        assertTrue(repeated.canClaimThreefoldRepetition());
        assertFalse(repeated.canClaimFiftyMoveRule());
        assertFalse(repeated.canClaimInsufficientMaterial());
        // A position seen three times earlier gives no claim once it is left.
        assertFalse(new Game(START, codes(START, knights + " f6g8 e2e4"), 1).canClaimThreefoldRepetition());
        // The computer's own test, on position keys.
        LiveGame game = ChessPosition.createPosition(START);
        play(game, knights + " f6g8");
        assertTrue(game.getBoard().isThreefoldRepetition());
        play(game, "e2e4");
        assertFalse(game.getBoard().isThreefoldRepetition());

        // The halfmove clock starts at 98; f1f2 makes it 99 and a3b3 makes it 100 half-moves
        // without a capture or pawn move, the count the claim needs.
        String rook = "8/8/8/8/8/k7/8/5R1K w - - 98 80";
        assertFalse(new Game(rook, codes(rook, "f1f2"), 1).canClaimFiftyMoveRule());
        assertTrue(new Game(rook, codes(rook, "f1f2 a3b3"), 1).canClaimFiftyMoveRule());
        assertFalse(new Game(rook, codes(rook, "f1f2 a3b3"), 1).canClaimInsufficientMaterial());

        List<Short> none = new ArrayList<>();
        assertTrue(new Game("8/8/8/8/8/k7/8/5B1K w - - 0 1", none, 1).canClaimInsufficientMaterial());
        // Bishops on f1 and d7 both stand on light squares, so mate is impossible; with the black
        // bishop on c7, a dark square, the next line expects no claim.
        assertTrue(new Game("8/3b4/8/8/8/k7/8/5B1K w - - 0 1", none, 1).canClaimInsufficientMaterial());
        assertFalse(new Game("8/2b5/8/8/8/k7/8/5B1K w - - 0 1", none, 1).canClaimInsufficientMaterial());
        assertFalse(new Game("8/8/8/8/8/k7/7P/7K w - - 0 1", none, 1).canClaimInsufficientMaterial());
    }

    @Test
    public void exportsAFinishedGameAsPgn() {
        PgnHeader header = new PgnHeader(GameKind.TRAINING);
        header.setSite(START);
        header.setResult(GameResult.BLACK_WIN);
        LiveGame game = ChessPosition.createPosition(START);
        play(game, "f2f3 e7e5 g2g4 d8h4");
        String pgn = new PgnExporter(header, game.getMoves(), "Anna", "Ben").toPgn(ChessVariant.REGULAR);
        assertTrue(pgn, pgn.contains("[White \"Anna\"]\n[Black \"Ben\"]\n[Result \"0-1\"]"));
        assertFalse(pgn, pgn.contains("[FEN"));
        assertTrue(pgn, pgn.contains("\n\n1. f3 e5 2. g4 Qh4#"));
        assertTrue(pgn, pgn.endsWith(" 0-1"));

        // A Chess960 game names its start position and replays its own castling codes.
        String fen = "rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w - - 0 1";
        // The same header is reused, so its site and result are overwritten for the second export.
        header.setSite(fen);
        header.setResult(GameResult.NOT_FINISHED);
        String chess960 = new PgnExporter(header, new short[] {110}, "Anna", "Ben").toPgn(ChessVariant.CHESS960);
        assertTrue(chess960, chess960.contains("[SetUp \"1\"]"));
        // The given FEN has no castling rights, but the exported one is expected to carry KQkq.
        assertTrue(chess960, chess960.contains("[FEN \"rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w KQkq - 0 1\"]"));
        assertTrue(chess960, chess960.endsWith("\n\n1. O-O-O"));
    }
}
