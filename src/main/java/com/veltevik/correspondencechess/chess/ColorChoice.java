/*
 * Maps the three color options of a new game to a stable int id, a label string resource and an
 * icon, and turns a choice into a concrete side. WHITE and BLACK are fixed. RANDOM is settled by a
 * fresh coin toss on every call to getPlayerNumber or isWhite, so two calls on RANDOM can give
 * different sides.
 */
package com.veltevik.correspondencechess.chess;

import android.content.Context;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.Random;

import lib.util.random.choice.CoinToss;

public enum ColorChoice {
    RANDOM(1, R.string.ng_color_random),
    WHITE(2, R.string.ng_color_white),
    BLACK(3, R.string.ng_color_black);

    /**
     * Stable number for the choice that fromId looks choices up by, so the three values must stay
     * distinct.
     */
    private int id;
    private int nameResId;

    private ColorChoice(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * Returns 1 for the white side and 2 for the black side; RANDOM returns 1 when the toss comes
     * up heads.
     */
    public long getPlayerNumber() {
        switch (this) {
        case WHITE:
            return 1L;
        case BLACK:
            return 2L;
        case RANDOM:
            boolean isWhiteHost = CoinToss.withRandom(new Random()).isHeads();
            return isWhiteHost ? 1L : 2L;
        default:
            throw new IllegalArgumentException("Unsupported " + this);
        }
    }
    
    /** @return true for WHITE, false for BLACK, and a coin toss for RANDOM.
     * @throws IllegalArgumentException if this {@code ColorChoice} is none of RANDOM, WHITE or BLACK. */
    public boolean isWhite() {
        switch (this) {
        case WHITE:
            return true;
        case BLACK:
            return false;
        case RANDOM:
            return CoinToss.withRandom(new Random()).isHeads();
        default:
            throw new IllegalArgumentException("Unsupported " + this);
        } 
    }

    /**
     * Scans all constants for a matching id; any id other than 1, 2 or 3 throws
     * IllegalArgumentException.
     */
    public static ColorChoice fromId(int id) {
        for (ColorChoice choice : ColorChoice.values()) {
            if (choice.id == id) {
                return choice;
            }
        }
        throw new IllegalArgumentException("Unsupported id: " + id);
    }

    /**
     * WHITE and BLACK show a knight drawn in the tint the user chose for the light or dark pieces,
     * read from preferences on each call; RANDOM shows one fixed drawable.
     */
    public int getIconRes(Context context) {
        int res;
        switch (this) {
        case WHITE:
            StoneTint sideWhite = AppPreferences.getLightPieceTint(context);
            res = WhiteStone.getKnightDrawable(sideWhite);
            break;
        case BLACK:
            StoneTint sideBlack = AppPreferences.getDarkPieceTint(context);
            res = BlackStone.getKnightDrawable(sideBlack);
            break;
        case RANDOM:
            res = R.drawable.as_help;
            break;
        default:
            throw new IllegalStateException();
        }
        return res;
    }
}
