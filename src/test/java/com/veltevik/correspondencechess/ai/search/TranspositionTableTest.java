/*
 * Tests TranspositionTable with plain JUnit. context builds a SearchContext holding only a game
 * and a table, and table makes an allocated table. One test runs a depth-3
 * IterativeDeepeningStrategy. It then compares what the table kept for positions two plies deep
 * with a separate depth-1 search of each. The other test stores and probes an entry under a
 * negative key.
 */
package com.veltevik.correspondencechess.ai.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;

import org.junit.Test;

public class TranspositionTableTest {
    private static SearchContext context(ChessPosition game, TranspositionTable table) {
        SearchContext context = new SearchContext();
        context.setGame(game);
        context.setTranspositionTable(table);
        return context;
    }

    private static TranspositionTable table() {
        TranspositionTable table = new TranspositionTable();
        table.allocate();
        return table;
    }

    /** After a depth-3 search, each stored depth-1 entry agrees with the exact value of its position. */
    @Test
    public void failLowScoresAreStoredAsBoundsNotAsExactScores() {
        ChessPosition game = ChessPosition.createPosition("6k1/5ppp/8/3n4/8/2N5/5PPP/3R2K1 w - - 0 1");
        SearchContext context = context(game, table());
        IterativeDeepeningStrategy strategy = new IterativeDeepeningStrategy(3, Long.MAX_VALUE);
        strategy.setContext(context);
        strategy.selectBestMove();
        Board board = game.getBoard();
        // The depth-1 reference searches use their own table, so they neither read nor overwrite
        // the entries under test.
        TranspositionTable scratch = table();
        int checked = 0;
        // The move arrays are taken before any move is played, so playing and undoing moves does
        // not disturb iteration; board is the board game plays on, so its hash follows each move.
        for (short first : board.getAllMoves()) {
            game.playMove(first);
            for (short reply : board.getAllMoves()) {
                game.playMove(reply);
                // Positions with no legal move are skipped.
                if (!game.getAllMoves().isEmpty()) {
                    // The exact depth-1 value of this position, searched on its own.
                    IterativeDeepeningStrategy single = new IterativeDeepeningStrategy(1, Long.MAX_VALUE);
                    single.setContext(context(game, scratch));
                    int exact = single.selectBestMove().getScore();
                    // A window one point either side of exact means any returned value other than
                    // exact fails the assertion; -Integer.MAX_VALUE is what this probe gives when
                    // it returns no value.
                    int stored = context.getTranspositionTable().probe(board.getHashCode(), 1, exact - 1, exact + 1);
                    if (stored != -Integer.MAX_VALUE) {
                        assertEquals(exact, stored);
                        checked++;
                    }
                }
                game.undoMove();
            }
            game.undoMove();
        }
        // At least one hit keeps the test from passing with nothing compared.
        assertTrue(checked > 0);
    }

    @Test
    public void negativeKeysIndexTheTable() {
        TranspositionTable table = table();
        table.store(-123456789L, (short) 77, 2, 35, TranspositionTable.EXACT);
        assertEquals(35, table.probe(-123456789L, 2, -100, 100));
        assertEquals(77, table.getBestMove(-123456789L));
        // A key of the same magnitude but the opposite sign must not find the stored move.
        assertEquals(0, table.getBestMove(123456789L));
    }
}
