/*
 * Maps a black piece code (a positive number from 1 to 6) and a StoneTint to the drawable resource
 * id used to draw that piece. The constants list the code and three tinted drawables, but the
 * constructor stores none of them, so every lookup goes through the static switch methods.
 * getStoneDrawable chooses the tint first and then the piece code. getKnightDrawable returns a
 * separate knight drawable for each tint.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

public enum BlackStone {
    BLACK_KING(6, R.drawable.black_king, R.drawable.brown_king, R.drawable.blue_dark_king),
    BLACK_QUEEN(4, R.drawable.black_queen, R.drawable.brown_queen, R.drawable.blue_dark_queen),
    BLACK_ROOK(3, R.drawable.black_rook, R.drawable.brown_rook, R.drawable.blue_dark_rook),
    BLACK_BISHOP(2, R.drawable.black_bishop, R.drawable.brown_bishop, R.drawable.blue_dark_bishop),
    BLACK_KNIGHT(1, R.drawable.black_knight, R.drawable.brown_knight, R.drawable.blue_dark_knight),
    BLACK_PAWN(5, R.drawable.black_pawn, R.drawable.brown_pawn, R.drawable.blue_dark_pawn);

    /**
     * The arguments are not kept, so a constant carries no per-piece data and cannot be asked for
     * its drawable.
     */
    BlackStone(int id, int blackStone, int brownStone, int darkBlueStone) {
    }

    /**
     * Only BLACK, BROWN and DARK_BLUE are accepted, and any other tint throws. For example, id 3
     * with BROWN returns brown_rook, and id 3 with WHITE throws the tint exception.
     */
    public static int getStoneDrawable(int id, StoneTint tint) {
        switch (tint) {
            case BLACK:
                switch (id) {
                    case 6:
                        return R.drawable.black_king;
                    case 4:
                        return R.drawable.black_queen;
                    case 3:
                        return R.drawable.black_rook;
                    case 2:
                        return R.drawable.black_bishop;
                    case 1:
                        return R.drawable.black_knight;
                    case 5:
                        return R.drawable.black_pawn;
                }
                // A valid tint with a code outside 1 to 6, such as a white code like -3, has no
                // case, so control breaks out and reaches the stoneId exception below.
                break;
            case BROWN:
                switch (id) {
                    case 6:
                        return R.drawable.brown_king;
                    case 4:
                        return R.drawable.brown_queen;
                    case 3:
                        return R.drawable.brown_rook;
                    case 2:
                        return R.drawable.brown_bishop;
                    case 1:
                        return R.drawable.brown_knight;
                    case 5:
                        return R.drawable.brown_pawn;
                }
                break;
            case DARK_BLUE:
                switch (id) {
                    case 6:
                        return R.drawable.blue_dark_king;
                    case 4:
                        return R.drawable.blue_dark_queen;
                    case 3:
                        return R.drawable.blue_dark_rook;
                    case 2:
                        return R.drawable.blue_dark_bishop;
                    case 1:
                        return R.drawable.blue_dark_knight;
                    case 5:
                        return R.drawable.blue_dark_pawn;
                }
                break;
            // The white-side tints end up here, since they belong to WhiteStone.
            default:
                throw new IllegalArgumentException("Unsupported pieceColorVariant: " + tint);
        }
        // Reached only when the tint matched but the piece code did not.
        throw new IllegalArgumentException("Unsupported stoneId: " + id);
    }

    /**
     * Accepts the same three tints as getStoneDrawable, and every other tint throws.
     */
    public static int getKnightDrawable(StoneTint tint) {
        switch (tint) {
            case BLACK:
                return R.drawable.ac_knight_black;
            case BROWN:
                return R.drawable.ac_knight_brown;
            case DARK_BLUE:
                return R.drawable.ac_knight_blue_dark;
            default:
                throw new IllegalArgumentException("Unsupported pieceColorVariant: " + tint);
        }
    }
}
