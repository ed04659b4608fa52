/*
 * Six piece tints, each with a numeric id and a color resource. fromId maps a stored id back to a
 * tint. WhiteStone accepts WHITE, YELLOW and LIGHT_BLUE, and BlackStone accepts BLACK, BROWN and
 * DARK_BLUE.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

public enum StoneTint {
    WHITE(1, R.color.tr_white),

    BLACK(2, R.color.tr_black),

    YELLOW(3, R.color.tr_yelow),

    BROWN(4, R.color.tr_brown),

    LIGHT_BLUE(5, R.color.tr_light_blue),

    DARK_BLUE(6, R.color.tr_dark_blue);

    private int colorRes;
    private int colorId;

    StoneTint(int id, int colorRes) {
        this.colorId = id;
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return this.colorRes;
    }

    public int getColorId() {
        return this.colorId;
    }

    /**
     * Unknown ids throw IllegalArgumentException instead of falling back to a default tint.
     */
    public static StoneTint fromId(int id) {
        for (StoneTint tint : values()) {
            if (tint.colorId == id) {
                return tint;
            }
        }
        throw new IllegalArgumentException("Unsupported id: " + id);
    }
}
