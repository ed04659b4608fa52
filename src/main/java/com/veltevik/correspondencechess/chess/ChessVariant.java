/*
 * Enumerates each combination of game mode (regular, Chess960, upside down), per-move day
 * allowance and seat color. Each constant yields its start position as FEN, its day limit, its
 * display resources and its mode. Mode and days come from explicit switches over the constants
 * rather than from the digits of the numeric code, so a new constant must be listed in every
 * switch or those methods throw IllegalArgumentException. The numeric code round-trips through
 * getCode and fromId, and forColor maps a two-digit constant to its colored counterpart. Chess960
 * start positions are built from a freshly randomized back rank on every call.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lib.util.random.choice.CoinToss;

/**
 * The code's last digit is the time allowance and the one before it the game mode; color-specific variants have a
 * leading color digit. Single-digit codes hold only the game mode.
 */
public enum ChessVariant {
    /**
     * Single-digit constants carry only a mode, so getDays throws for them and forColor rejects
     * them.
     */
    REGULAR(1), CHESS960(2), UPSIDE_DOWN(3),

    /**
     * Two-digit codes are the mode digit followed by a time digit, and getDays maps time digits 1,
     * 2 and 3 to 1, 3 and 7 days. For example, 22 is CHESS960_3.
     */
    REGULAR_1(11), REGULAR_3(12), REGULAR_7(13),
    CHESS960_1(21), CHESS960_3(22), CHESS960_7(23),
    UPSIDE_DOWN_1(31), UPSIDE_DOWN_3(32), UPSIDE_DOWN_7(33),

    /**
     * A leading 1 means white, 2 black and 3 random. For example, 232 decodes as black, upside
     * down, time digit 2, which is UPSIDE_DOWN_3_BLACK.
     */
    REGULAR_1_WHITE(111), REGULAR_3_WHITE(112), REGULAR_7_WHITE(113),
    CHESS960_1_WHITE(121), CHESS960_3_WHITE(122), CHESS960_7_WHITE(123),
    UPSIDE_DOWN_1_WHITE(131), UPSIDE_DOWN_3_WHITE(132), UPSIDE_DOWN_7_WHITE(133),
    REGULAR_1_BLACK(211), REGULAR_3_BLACK(212), REGULAR_7_BLACK(213),
    CHESS960_1_BLACK(221), CHESS960_3_BLACK(222), CHESS960_7_BLACK(223),
    UPSIDE_DOWN_1_BLACK(231), UPSIDE_DOWN_3_BLACK(232), UPSIDE_DOWN_7_BLACK(233),
    REGULAR_1_RANDOM(311), REGULAR_3_RANDOM(312), REGULAR_7_RANDOM(313),
    CHESS960_1_RANDOM(321), CHESS960_3_RANDOM(322), CHESS960_7_RANDOM(323),
    UPSIDE_DOWN_1_RANDOM(331), UPSIDE_DOWN_3_RANDOM(332), UPSIDE_DOWN_7_RANDOM(333);

    /**
     * fromId matches on this value, so codes must stay unique and unchanged for values returned by
     * getCode to map back to the same constant.
     */
    private int code;

    ChessVariant(int code) {this.code = code;}

    /**
     * Scans all constants in turn; an id that is not in the table, such as 4 or 114, throws
     * instead of returning null.
     */
    public static ChessVariant fromId(int id) {
        for (ChessVariant value : ChessVariant.values()) {
            if (value.code == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported id: " + id);
    }

    /**
     * Builds a Chess960 back rank as eight lowercase letters indexed by file 0 to 7, with the
     * bishops on opposite-colored squares and the king between the two rooks.
     */
    private String randomBackRank() {
        // Even and odd indices split the rank by square color, so drawing one bishop from each
        // list puts the bishops on different colors.
        List<Integer> squares = new ArrayList<>();
        squares.add(0);
        squares.add(2);
        squares.add(4);
        squares.add(6);
        List<Integer> oddSquares = new ArrayList<>();
        oddSquares.add(1);
        oddSquares.add(3);
        oddSquares.add(5);
        oddSquares.add(7);

        // Each pick removes the square from its list, so three squares remain for the rooks and the king.
        CoinToss toss = CoinToss.withRandom(new Random());
        int firstBishop = toss.takeRandom(squares);
        int secondBishop = toss.takeRandom(oddSquares);
        // After the bishop picks, the six remaining indices are pooled for the queen and both
        // knights.
        squares.addAll(oddSquares);
        Collections.shuffle(squares);
        int queen = toss.takeRandom(squares);
        int knight1 = toss.takeRandom(squares);
        int knight2 = toss.takeRandom(squares);
        // Sorting the last three free indices and giving the middle one to the king keeps it
        // between the rooks. For example, bishops 2 and 5, queen 3 and knights 1 and 6 leave 0, 4
        // and 7, so the rooks take 0 and 7 and the king takes 4.
        Collections.sort(squares);
        int rook1 = squares.get(0);
        int king = squares.get(1);
        int rook2 = squares.get(2);

        char[] rank = new char[8];
        rank[firstBishop] = 'b';
        rank[secondBishop] = 'b';
        rank[queen] = 'q';
        rank[knight1] = 'n';
        rank[knight2] = 'n';
        rank[rook1] = 'r';
        rank[rook2] = 'r';
        rank[king] = 'k';
        String result = new String(rank);
        // The arrangement traced above spells rnbqkbnr and is rejected here, so the method
        // recurses with a new Random until a different rank comes out.
        if ("rnbqkbnr".equals(result)) {
            // Try again if the result is the regular rank.
            return randomBackRank();
        } else {
            return result;
        }
    }

    /**
     * Resolves through getMode, so every constant of one mode shares a name whatever its days or
     * color.
     */
    public int getNameRes() {
        switch (getMode()) {
            case 1:
                return R.string.ng_variant_regular;
            case 2:
                return R.string.ng_variant_chess_960;
            case 3:
                return R.string.ng_variant_upside_down;
            default:
                throw new IllegalArgumentException("Unexpected mode: " + getMode());
        }
    }

    /**
     * Like getNameRes, picks the icon by mode alone.
     */
    public int getIconRes() {
        switch (getMode()) {
            case 1:
                return R.drawable.cv_regular;
            case 2:
                return R.drawable.cv_960;
            case 3:
                return R.drawable.cv_upside_down;
            default:
                throw new IllegalArgumentException("Unexpected mode: " + getMode());
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Chess960 constants return a different FEN on each call because the back rank is drawn anew,
     * so a caller needing a stable start must keep the returned string. The other two modes return
     * fixed strings.
     */
    public String getStartFen() {
        switch (this) {
            case REGULAR:
            case REGULAR_1:
            case REGULAR_3:
            case REGULAR_7:
            case REGULAR_1_WHITE:
            case REGULAR_3_WHITE:
            case REGULAR_7_WHITE:
            case REGULAR_1_BLACK:
            case REGULAR_3_BLACK:
            case REGULAR_7_BLACK:
            case REGULAR_1_RANDOM:
            case REGULAR_3_RANDOM:
            case REGULAR_7_RANDOM:
                return "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            case CHESS960:
            case CHESS960_1:
            case CHESS960_3:
            case CHESS960_7:
            case CHESS960_1_WHITE:
            case CHESS960_3_WHITE:
            case CHESS960_7_WHITE:
            case CHESS960_1_BLACK:
            case CHESS960_3_BLACK:
            case CHESS960_7_BLACK:
            case CHESS960_1_RANDOM:
            case CHESS960_3_RANDOM:
            case CHESS960_7_RANDOM:
                // Generated once per call so that black's and white's ranks and the castling field
                // all come from the same arrangement.
                String backRank = randomBackRank();
                // White's rank mirrors black's in uppercase, and a fixed locale keeps the case
                // mapping independent of the default locale. Castling rights are read from the
                // lowercase rank and apply to both sides because the ranks match.
                return backRank + "/pppppppp/8/8/8/8/PPPPPPPP/" + backRank.toUpperCase(Locale.UK) + " w "
                        + castlingRights(backRank) + " - 0 1";
            case UPSIDE_DOWN:
            case UPSIDE_DOWN_1:
            case UPSIDE_DOWN_3:
            case UPSIDE_DOWN_7:
            case UPSIDE_DOWN_1_WHITE:
            case UPSIDE_DOWN_3_WHITE:
            case UPSIDE_DOWN_7_WHITE:
            case UPSIDE_DOWN_1_BLACK:
            case UPSIDE_DOWN_3_BLACK:
            case UPSIDE_DOWN_7_BLACK:
            case UPSIDE_DOWN_1_RANDOM:
            case UPSIDE_DOWN_3_RANDOM:
            case UPSIDE_DOWN_7_RANDOM:
                // Puts white's pieces on rank 8 and black's on rank 1, with white to move and no
                // castling rights.
                return "RNBQKBNR/PPPPPPPP/8/8/8/8/pppppppp/rnbqkbnr w - - 0 1";
        }
        throw new IllegalArgumentException("Unsupported " + this);
    }

    /** Time allowed to make a move in a correspondence chess game. */
    public int getDays() {
        // Only two- and three-digit constants have an allowance; the single-digit REGULAR,
        // CHESS960 and UPSIDE_DOWN fall through to the throw below.
        switch (this) {
            case REGULAR_1:
            case REGULAR_1_WHITE:
            case REGULAR_1_BLACK:
            case REGULAR_1_RANDOM:
            case CHESS960_1:
            case CHESS960_1_WHITE:
            case CHESS960_1_BLACK:
            case CHESS960_1_RANDOM:
            case UPSIDE_DOWN_1:
            case UPSIDE_DOWN_1_WHITE:
            case UPSIDE_DOWN_1_BLACK:
            case UPSIDE_DOWN_1_RANDOM:
                return 1;
            case REGULAR_3:
            case REGULAR_3_WHITE:
            case REGULAR_3_BLACK:
            case REGULAR_3_RANDOM:
            case CHESS960_3:
            case CHESS960_3_WHITE:
            case CHESS960_3_BLACK:
            case CHESS960_3_RANDOM:
            case UPSIDE_DOWN_3:
            case UPSIDE_DOWN_3_WHITE:
            case UPSIDE_DOWN_3_BLACK:
            case UPSIDE_DOWN_3_RANDOM:
                return 3;
            case REGULAR_7:
            case REGULAR_7_WHITE:
            case REGULAR_7_BLACK:
            case REGULAR_7_RANDOM:
            case CHESS960_7:
            case CHESS960_7_WHITE:
            case CHESS960_7_BLACK:
            case CHESS960_7_RANDOM:
            case UPSIDE_DOWN_7:
            case UPSIDE_DOWN_7_WHITE:
            case UPSIDE_DOWN_7_BLACK:
            case UPSIDE_DOWN_7_RANDOM:
                return 7;
        }
        throw new IllegalArgumentException("Unsupported chess variant: " + this);
    }

    /**
     * True for all thirteen CHESS960 constants, whatever their days or color.
     */
    public boolean isChess960() {
        return getMode() == 2;
    }

    /** Returns castling rights abbreviation. */
    private String castlingRights(String backRank) {
        // Chess 960 needs info on back rank to see where the king and the rooks are located.
        if (backRank.charAt(4) != 'k') {
            // A rank with the king on any index other than 4 yields '-'; for example, a rank
            // beginning with k gets no castling rights.
            return "-";
        }
        // With the king on index 4, rooks on both 0 and 7 give KQkq, a rook only on 0 gives Qq, a
        // rook only on 7 gives Kk, and neither gives '-'.
        boolean queenRookStillPresent = backRank.charAt(0) == 'r';
        boolean kingRookStillPresent = backRank.charAt(7) == 'r';
        if (queenRookStillPresent) {
            return kingRookStillPresent ? "KQkq" : "Qq";
        } else {
            return kingRookStillPresent ? "Kk" : "-";
        }
    }

    /**
     * Uses a strict comparison, so with 3 days the limit is 259,200,000 ms and exactly that
     * elapsed time is not yet exceeded.
     */
    public boolean isTimeExceeded(long elapsedMillis) {
        // The product is computed in int before widening to long; the largest value, 604,800,000
        // for 7 days, fits. For single-digit constants getDays throws here.
        long maxTime = getDays() * 24 * 3600 * 1000;
        return elapsedMillis > maxTime;
    }

    /**
     * Regular chess game mode is 1, chess960 is 2 and upside down is 3.
     *
     * Multiple chess variants allowing chess960 will have the same game mode.
     */
    public int getMode() {
        // Lists each constant by name, independent of the digits in code.
        switch (this) {
            case REGULAR:
            case REGULAR_1:
            case REGULAR_3:
            case REGULAR_7:
            case REGULAR_1_WHITE:
            case REGULAR_3_WHITE:
            case REGULAR_7_WHITE:
            case REGULAR_1_BLACK:
            case REGULAR_3_BLACK:
            case REGULAR_7_BLACK:
            case REGULAR_1_RANDOM:
            case REGULAR_3_RANDOM:
            case REGULAR_7_RANDOM:
                return 1;
            case CHESS960:
            case CHESS960_1:
            case CHESS960_3:
            case CHESS960_7:
            case CHESS960_1_WHITE:
            case CHESS960_3_WHITE:
            case CHESS960_7_WHITE:
            case CHESS960_1_BLACK:
            case CHESS960_3_BLACK:
            case CHESS960_7_BLACK:
            case CHESS960_1_RANDOM:
            case CHESS960_3_RANDOM:
            case CHESS960_7_RANDOM:
                return 2;
            case UPSIDE_DOWN:
            case UPSIDE_DOWN_1:
            case UPSIDE_DOWN_3:
            case UPSIDE_DOWN_7:
            case UPSIDE_DOWN_1_WHITE:
            case UPSIDE_DOWN_3_WHITE:
            case UPSIDE_DOWN_7_WHITE:
            case UPSIDE_DOWN_1_BLACK:
            case UPSIDE_DOWN_3_BLACK:
            case UPSIDE_DOWN_7_BLACK:
            case UPSIDE_DOWN_1_RANDOM:
            case UPSIDE_DOWN_3_RANDOM:
            case UPSIDE_DOWN_7_RANDOM:
                return 3;
        }
        throw new IllegalArgumentException("Unsupported chess variant: " + this);
    }

    /**
     * Accepts only the nine two-digit constants; a single-digit or already colored variant throws.
     * For example, WHITE with CHESS960_3 returns CHESS960_3_WHITE (code 122).
     */
    public static ChessVariant forColor(ColorChoice color, ChessVariant variant) {
        switch (color) {
            case WHITE:
                switch (variant) {
                    case REGULAR_1:
                        return REGULAR_1_WHITE;
                    case REGULAR_3:
                        return REGULAR_3_WHITE;
                    case REGULAR_7:
                        return REGULAR_7_WHITE;
                    case CHESS960_1:
                        return CHESS960_1_WHITE;
                    case CHESS960_3:
                        return CHESS960_3_WHITE;
                    case CHESS960_7:
                        return CHESS960_7_WHITE;
                    case UPSIDE_DOWN_1:
                        return UPSIDE_DOWN_1_WHITE;
                    case UPSIDE_DOWN_3:
                        return UPSIDE_DOWN_3_WHITE;
                    case UPSIDE_DOWN_7:
                        return UPSIDE_DOWN_7_WHITE;
                }
                throw new IllegalArgumentException("Unsupported chess variant: " + variant);
            case BLACK:
                switch (variant) {
                    case REGULAR_1:
                        return REGULAR_1_BLACK;
                    case REGULAR_3:
                        return REGULAR_3_BLACK;
                    case REGULAR_7:
                        return REGULAR_7_BLACK;
                    case CHESS960_1:
                        return CHESS960_1_BLACK;
                    case CHESS960_3:
                        return CHESS960_3_BLACK;
                    case CHESS960_7:
                        return CHESS960_7_BLACK;
                    case UPSIDE_DOWN_1:
                        return UPSIDE_DOWN_1_BLACK;
                    case UPSIDE_DOWN_3:
                        return UPSIDE_DOWN_3_BLACK;
                    case UPSIDE_DOWN_7:
                        return UPSIDE_DOWN_7_BLACK;
                }
                throw new IllegalArgumentException("Unsupported chess variant: " + variant);
            case RANDOM:
                switch (variant) {
                    case REGULAR_1:
                        return REGULAR_1_RANDOM;
                    case REGULAR_3:
                        return REGULAR_3_RANDOM;
                    case REGULAR_7:
                        return REGULAR_7_RANDOM;
                    case CHESS960_1:
                        return CHESS960_1_RANDOM;
                    case CHESS960_3:
                        return CHESS960_3_RANDOM;
                    case CHESS960_7:
                        return CHESS960_7_RANDOM;
                    case UPSIDE_DOWN_1:
                        return UPSIDE_DOWN_1_RANDOM;
                    case UPSIDE_DOWN_3:
                        return UPSIDE_DOWN_3_RANDOM;
                    case UPSIDE_DOWN_7:
                        return UPSIDE_DOWN_7_RANDOM;
                }
                throw new IllegalArgumentException("Unsupported chess variant: " + variant);
        }
        // Every inner switch either returns or throws, so this line is reached only when color is
        // none of WHITE, BLACK and RANDOM; a null color throws NullPointerException at the switch.
        throw new IllegalArgumentException("Unsupported chess color: " + color);
    }
}
