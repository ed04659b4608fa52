/*
 * Classifies a position by ply count first, then late-endgame status, then material.
 */
package com.veltevik.correspondencechess.chess;

public enum GamePhase {
    OPENING,
    MIDDLEGAME,
    ENDGAME,
    LATE_ENDGAME;

    public static GamePhase fromPosition(Board position) {
        // Checked first, so any position before ply 29 counts as an opening.
        if (position.getPlyNumber() < 29) {
            return OPENING;
        }
        if (position.isLateEndgame()) {
            return LATE_ENDGAME;
        }
        if (position.getMaterialValue() < 2929) {
            return ENDGAME;
        }
        return MIDDLEGAME;
    }
}
