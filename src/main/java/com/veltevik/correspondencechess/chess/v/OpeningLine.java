/*
 * Holds one opening-book line: its id, its encoded text and, once parse has run, the decoded child
 * ids, weights and moves. OpeningBook calls parse the first time it reaches a line as a child. It
 * then caches the resolved children in directChildLines.
 */
package com.veltevik.correspondencechess.chess.v;

import java.util.Arrays;

public class OpeningLine {
    public int id;
    public String numericText;
    public boolean converted;
    public int[] idsAndWeights;
    public short[] shortMoves;

    public OpeningLine[] directChildLines;

    public OpeningLine() {
        this.converted = false;
    }

    /**
     * numericText is a space-separated list: child ids, then as many weights, then one
     * '#'-separated move list. For "3 4 7 9 12#20", idsAndWeights = {3, 4, 7, 9} and shortMoves =
     * {12, 20}.
     */
    public void parse() {
        String[] chunks = numericText.split(" ");

        // The last chunk is the move list, and the rest split evenly into ids and weights. For
        // "12#20" alone, childCount is 0 and idsAndWeights stays null, which getChildLines treats
        // as a leaf.
        int childCount = (chunks.length - 1) / 2;
        if (childCount > 0) {
            idsAndWeights = new int[childCount * 2];
            for (int i = 0; i < idsAndWeights.length; i++) {
                idsAndWeights[i] = Integer.parseInt(chunks[i]);
            }
        }

        String[] moves = chunks[chunks.length - 1].split("#");
        shortMoves = new short[moves.length];
        for (int i = 0; i < moves.length; i++) {
            shortMoves[i] = Short.parseShort(moves[i]);
        }

        converted = true;
        // From here numericText is null, so parse must run at most once: a second call would fail
        // on split.
        numericText = null;
    }

    @Override
    public String toString() {
        return "OpeningLine [" + "id=" + id + ", numericText=" + numericText + ", converted=" + converted + ", idsAndWeights=" + Arrays.toString(idsAndWeights)
                + ", shortMoves=" + Arrays.toString(shortMoves) + ", directChildLines=" + Arrays.toString(directChildLines) +
                "]";
    }

}
