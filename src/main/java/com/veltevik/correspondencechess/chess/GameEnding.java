/*
 * Lists the ways a game can end, each with a numeric code that fromId maps back, and classifies
 * endings as draws or not while choosing a description string resource for each.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

public enum GameEnding {
    CHECKMATE(10),
    RESIGNATION(20),
    STALEMATE(30),
    DRAW_AGREEMENT(40), DRAW_THREEFOLD_REPETITION(50), DRAW_50_MOVES_RULE(51),
    DRAW_INSUFFICIENT_MATERIAL(52), TIME_EXPIRED(90), TIME_WIN_CLAIMED(91);

    private int code;

    GameEnding(int code) {
        this.code = code;
    }

    public static GameEnding fromId(int id) {
        for (GameEnding value : GameEnding.values()) {
            if (value.code == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported id" + id);
    }

    public int getCode() {
        return code;
    }

    /**
     * Draws are defined by exclusion, so STALEMATE and the four DRAW_ constants count as draws and
     * a new non-draw ending must be added to this list.
     */
    public boolean isDraw() {
        return this != CHECKMATE && this != RESIGNATION && this != TIME_EXPIRED && this != TIME_WIN_CLAIMED;
    }

    /**
     * Returns -1 for CHECKMATE, STALEMATE and both time endings, since they have no description
     * resource.
     */
    public int getDescriptionRes() {
        switch (this) {
            case RESIGNATION:
                return R.string.exd_resign_description;
            case DRAW_AGREEMENT:
                return R.string.exd_accept_draw_description;
            case DRAW_THREEFOLD_REPETITION:
                return R.string.exd_claim_draw_description_threefold;
            case DRAW_50_MOVES_RULE:
                return R.string.exd_claim_draw_description_50_moves;
            case DRAW_INSUFFICIENT_MATERIAL:
                return R.string.exd_claim_draw_description_insufficient_material;
        }
        return -1;
    }
}
