/*
 * Checks the move choice of every AiLevel under Robolectric, which the opening book needs to read
 * its lines from an Android raw resource. Each test builds a position with play or
 * ChessPosition.createGame, wraps it with a book in a SearchContext through context, and asks
 * choose for a move. choose also checks that the result carries an action. FEN is compared before
 * and after a choice to show that the search leaves the game as it found it. Moves are written as
 * text such as "e2e4" and turned into board move codes by move and square.
 */
package com.veltevik.correspondencechess.ai.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.v.OpeningBook;
import com.veltevik.correspondencechess.chess.v.OpeningLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiLevelTest {
    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Nine plies from the start, played in order by play; a7a6 is the reply the book is expected
     * to give after them.
     */
    private static final String[] NAJDORF = {"e2e4", "c7c5", "g1f3", "d7d6", "d2d4", "c5d4", "f3d4", "g8f6", "b1c3"};

    /**
     * Takes the from-square from characters 0-1 and the to-square from characters 2-3; any fifth
     * character is ignored, so this helper cannot choose a promotion piece.
     */
    private static short move(ChessPosition game, String uci) {
        return game.getBoard().getMove(square(uci, 0), square(uci, 2), 0);
    }

    private static int square(String uci, int at) {
        // Maps a file letter and rank digit to 0..63 with a1 = 0, rank by rank; for "e2e4" at 2
        // this is (4 - 1) * 8 + 4 = 28, and at 0 it is 12.
        return (uci.charAt(at + 1) - '1') * 8 + uci.charAt(at) - 'a';
    }

    private static ChessPosition play(String fen, String... moves) {
        ChessPosition game = ChessPosition.createPosition(fen);
        // Each code is looked up on the board as it stands after the earlier moves, so the list
        // must be legal in sequence.
        for (String uci : moves) game.playMove(move(game, uci));
        return game;
    }

    /** Filled the way the training screen's AiTaskFragment fills it, from R.raw.numeric_form. */
    private static OpeningBook book(boolean loaded) throws IOException {
        OpeningBook book = new OpeningBook();
        book.addStartLine();
        if (loaded) loadLines(book);
        return book;
    }

    private static void loadLines(OpeningBook book) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.numeric_form)))) {
            // Casting the method reference to Iterable lets a for-each loop walk the reader's
            // Stream of lines; the reader is closed when the loop ends.
            for (String text : (Iterable<String>) reader.lines()::iterator) {
                // The line id is its line number; the root line holds index 0.
                OpeningLine line = new OpeningLine();
                // Calling this a second time would append every line again under higher ids.
                line.id = book.getLines().size();
                line.numericText = text;
                book.getLines().add(line);
            }
        }
    }

    /** Set up as TrainingPlayFragment and AiTaskFragment set it up. */
    private static SearchContext context(ChessPosition game, AiLevel level, ChessVariant variant, OpeningBook book) {
        // A newly allocated transposition table on every call keeps each choice independent of
        // earlier searches; book may be null, as the level-two test passes it.
        SearchContext context = new SearchContext();
        context.setGame(game);
        context.setDrawOffered(false);
        context.setAiLevel(level);
        context.setVariant(variant);
        TranspositionTable table = new TranspositionTable();
        table.allocate();
        context.setTranspositionTable(table);
        context.setOpeningBook(book);
        return context;
    }

    private static short choose(ChessPosition game, AiLevel level, ChessVariant variant, OpeningBook book) {
        AiMove aiMove = level.chooseMove(context(game, level, variant, book));
        assertNotNull(aiMove.getAction());
        return aiMove.getMove();
    }

    @Test
    public void everyLevelPlaysALegalMove() throws IOException {
        String[] fens = {
                "4k3/8/8/8/8/8/3q4/4K3 w - - 0 1", // in check: only Kxd2 and Kf1
                "r3k3/1p6/8/8/4n3/8/5PP1/2R3K1 b - - 0 1",
                "8/5k2/8/3pP3/8/8/6K1/8 w - d6 0 1"}; // en passant possible
        OpeningBook book = book(true);
        for (String fen : fens) {
            for (AiLevel level : AiLevel.values()) {
                // A fresh game for each level, so that a move left on the board by one search
                // cannot carry into the next; the FEN check below would catch such a move.
                ChessPosition game = ChessPosition.createGame(fen);
                String before = game.getFen();
                short chosen = choose(game, level, ChessVariant.CHESS960, book);
                assertTrue(level + " " + fen, game.getAllMoves().contains(chosen));
                assertEquals(before, game.getFen());
            }
        }
    }

    @Test
    public void levelsThreeAndAboveFindMateInOne() throws IOException {
        OpeningBook book = book(true);
        for (AiLevel level : AiLevel.values()) {
            // Levels whose id is below 3 are not held to finding this mate.
            if (level.getId() < 3) continue;
            // Ra8 is mate: the pawns on f7, g7 and h7 leave the king no flight square, and Black
            // has nothing that can block or capture.
            ChessPosition game = ChessPosition.createGame("6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1");
            assertEquals(level.toString(), move(game, "a1a8"), choose(game, level, ChessVariant.CHESS960, book));
        }
    }

    @Test
    public void levelTwoJudgesAChess960CastlingByThePositionAfterIt() {
        // White, a queen down, wins it back with Rxh5; judged on the board left before castling,
        // O-O-O looked better.
        ChessPosition game = ChessPosition.createGame("rk5r/ppp5/8/7q/8/8/PPP5/RK5R w - - 0 1");
        assertEquals(move(game, "h1h5"), choose(game, AiLevel.AI_2, ChessVariant.CHESS960, null));
    }

    @Test
    public void regularGameMovesComeFromTheBook() throws IOException {
        OpeningBook book = book(true);
        List<Short> firstMoves = new ArrayList<>();
        // Gathers the first move code of each line under the root, the moves the book offers from
        // the start.
        for (OpeningLine line : book.getChildLines(book.getRootLine())) firstMoves.add(line.shortMoves[0]);
        ChessPosition start = play(START);
        // AI_7 at the start must pick one of the book's first moves rather than some other legal
        // move.
        assertTrue(firstMoves.contains(choose(start, AiLevel.AI_7, ChessVariant.REGULAR, book)));

        ChessPosition game = play(START, NAJDORF);
        assertEquals(move(game, "a7a6"), choose(game, AiLevel.AI_3, ChessVariant.REGULAR, book));
    }

    @Test
    public void aBookStillLoadingLeavesTheMoveToTheSearchAndIsReadInFullOnceLoaded() throws IOException {
        // Only the start line is present, as while the resource is still being read.
        OpeningBook book = book(false);
        ChessPosition start = play(START);
        // With no lines under the root to follow, AI_2 must still return a legal move.
        assertTrue(start.getAllMoves().contains(choose(start, AiLevel.AI_2, ChessVariant.REGULAR, book)));
        loadLines(book);
        OpeningLine[] firstLines = book.getChildLines(book.getRootLine());
        // 20 lines under the root, the same count as the legal first moves, and no slot left null.
        assertEquals(20, firstLines.length);
        for (OpeningLine line : firstLines) assertNotNull(line);
    }
}
