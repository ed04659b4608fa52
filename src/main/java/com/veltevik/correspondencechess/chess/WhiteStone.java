/*
 * Maps a white piece code (a negative number from -1 to -6) and a StoneTint to the drawable
 * resource id used to draw that piece. It mirrors BlackStone with negated codes and the tints
 * WHITE, YELLOW and LIGHT_BLUE. The constructor keeps none of its arguments, so every lookup goes
 * through the static switch methods, with the tint checked first and the code second.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

public enum WhiteStone {
    WHITE_KING(-6, R.drawable.white_king, R.drawable.yellow_king, R.drawable.blue_light_king),
    WHITE_QUEEN(-4, R.drawable.white_queen, R.drawable.yellow_queen, R.drawable.blue_light_queen),
    WHITE_ROOK(-3, R.drawable.white_rook, R.drawable.yellow_rook, R.drawable.blue_light_rook),
    WHITE_BISHOP(-2, R.drawable.white_bishop, R.drawable.yellow_bishop, R.drawable.blue_light_bishop),
    WHITE_KNIGHT(-1, R.drawable.white_knight, R.drawable.yellow_knight, R.drawable.blue_light_knight),
    WHITE_PAWN(-5, R.drawable.white_pawn, R.drawable.yellow_pawn, R.drawable.blue_light_pawn);

    /**
     * The arguments are not kept, so a constant carries no per-piece data.
     */
    WhiteStone(int id, int whiteStone, int yellowStone, int lightBlueStone) {
    }

    /**
     * Only the three white-side tints are accepted. For example, id -2 with YELLOW returns
     * yellow_bishop, and the black code 2 with YELLOW throws the stoneId exception.
     */
    public static int getStoneDrawable(int id, StoneTint tint) {
        switch (tint) {
            case WHITE:
                switch (id) {
                    case -6:
                        return R.drawable.white_king;
                    case -4:
                        return R.drawable.white_queen;
                    case -3:
                        return R.drawable.white_rook;
                    case -2:
                        return R.drawable.white_bishop;
                    case -1:
                        return R.drawable.white_knight;
                    case -5:
                        return R.drawable.white_pawn;
                }
                // A valid tint with a code outside -6 to -1 has no case, so control breaks out and
                // reaches the stoneId exception below.
                break;
            case YELLOW:
                switch (id) {
                    case -6:
                        return R.drawable.yellow_king;
                    case -4:
                        return R.drawable.yellow_queen;
                    case -3:
                        return R.drawable.yellow_rook;
                    case -2:
                        return R.drawable.yellow_bishop;
                    case -1:
                        return R.drawable.yellow_knight;
                    case -5:
                        return R.drawable.yellow_pawn;
                }
                break;
            case LIGHT_BLUE:
                switch (id) {
                    case -6:
                        return R.drawable.blue_light_king;
                    case -4:
                        return R.drawable.blue_light_queen;
                    case -3:
                        return R.drawable.blue_light_rook;
                    case -2:
                        return R.drawable.blue_light_bishop;
                    case -1:
                        return R.drawable.blue_light_knight;
                    case -5:
                        return R.drawable.blue_light_pawn;
                }
                break;
            // The black-side tints end up here, since they belong to BlackStone.
            default:
                throw new IllegalArgumentException("Unsupported pieceColorVariant: " + tint);
        }
        // Reached only when the tint matched but the piece code did not.
        throw new IllegalArgumentException("Unsupported stoneId: " + id);
    }

    /**
     * Accepts the same three tints as getStoneDrawable. LIGHT_BLUE returns cas_knight, and every
     * other tint throws.
     */
    public static int getKnightDrawable(StoneTint tint) {
        switch (tint) {
            case WHITE:
                return R.drawable.ac_knight_white;
            case YELLOW:
                return R.drawable.ac_knight_yellow;
            case LIGHT_BLUE:
                return R.drawable.cas_knight;
            default:
                throw new IllegalArgumentException("Unsupported pieceColorVariant: " + tint);
        }
    }
}
