package com.veltevik.correspondencechess.chess.v;

import com.veltevik.correspondencechess.chess.Board;
import board.SquareIndex;
import engine.rules.IllegalMoveException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpeningBook {
    public static final OpeningLine NONE = null;

    private List<OpeningLine> lines = new ArrayList<>();

    public OpeningBook() {
    }

    /**
     * Adds the root line with id 0, which getRootLine and toString expect at index 0. It has no
     * moves of its own, and its idsAndWeights array holds 20 child ids followed by their 20 weights.
     */
    public void addStartLine() {
        OpeningLine startOpening = new OpeningLine();

        startOpening.id = 0;
        startOpening.converted = true;
        startOpening.idsAndWeights = new int[] {1, 7, 14, 30, 65, 67, 220, 225, 1424, 1433, 3486, 3493, 3527, 3551, 3573, 3576, 3586, 3591, 3634, 3724,
                6, 7, 16, 35, 2, 153, 5, 1199, 9, 2053, 7, 34, 24, 22, 3, 10, 5, 43, 90, 4};
        startOpening.shortMoves = new short[] {};
        lines.add(startOpening);
    }

    public List<OpeningLine> getLines() {
        return lines;
    }

    public OpeningLine getRootLine() {
        return lines.get(0);
    }

    @Override
    public String toString() {
        Board startBoard = new Board("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        return describeLine(lines.get(0), startBoard);
    }

    public OpeningLine[] getChildLines(OpeningLine line) {
        // Child lines are resolved once and cached on the line; later calls return the cached
        // array.
        if (line.directChildLines == null) {
            if (line.idsAndWeights == null) {
                return null;
            }

            // The first half of idsAndWeights holds the child line ids.
            int lineCount = line.idsAndWeights.length / 2;
            OpeningLine[] childLines = new OpeningLine[lineCount];
            OpeningLine retrievedLine;

            for (int i = 0; i < lineCount; i++) {
                int lineId = line.idsAndWeights[i];

                // A child id at or past the end of the list (not loaded yet) abandons the lookup;
                // nothing is cached, so a later call tries again.
                if (lineId < lines.size()) {
                    retrievedLine = lines.get(lineId);
                } else {
                    return null;
                }

                // Lines are parsed lazily, the first time a parent asks for them.
                if (! retrievedLine.converted) {
                    retrievedLine.parse();
                }

                childLines[i] = retrievedLine;
            }
            line.directChildLines = childLines;
        }

        return line.directChildLines;
    }

    // Plays the line's moves on the board, describes its child lines recursively and then takes the moves back.
    private String describeLine(OpeningLine line, Board currentBoard) {
        String description = "\n===========================================\n" + line.id + " ### " + Arrays.toString(line.idsAndWeights) + " ### "
                + Arrays.toString(line.shortMoves) + "\n";
        for (int i = 0; i < line.shortMoves.length; i++) {
            try {
                currentBoard.doMove(line.shortMoves[i]);
            } catch (RuntimeException ex) {
                 ex.printStackTrace();
                throw new RuntimeException("IllegalMoveException:::::::::::::::::::::" + "Current opening line: " + line.toString() + "\n" +
                        "current i: " + i + "\nCurrent move: " + line.shortMoves[i] +"\nLast move: " + currentBoard.getLastMove().getMoveText() + " :: " + currentBoard.getLastShortMove() +
                        "\n[[[[[[[[]]]]]]]" +  description);
            } catch (IllegalMoveException e) {
                e.printStackTrace();
            }

            // The ply count is read after the move, so subtracting one labels the move that was
            // just played.
            description += SquareIndex.toMoveNumber(currentBoard.getPlyNumber() - 1) + "." + currentBoard.getLastMove().getMoveText() + " ";
        }

        OpeningLine[] childLines = getChildLines(line);
        for (int i = 0; childLines != null && i < childLines.length; i++) {
            description += describeLine(childLines[i], currentBoard);
        }

        // Undoing exactly as many moves as were played leaves the board as the caller passed it,
        // so sibling lines start from the same position.
        for (int i = 0; i < line.shortMoves.length; i++) {
            currentBoard.undoMove();
        }

        return description;
    }

}
