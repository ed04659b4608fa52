/*
 * Represents a castling as a three-digit short. The hundreds digit is 1 for white or 2 for black,
 * the tens digit is the king's starting file and the units digit is the rook's starting file. For
 * example, a white king on e1 with its rook on h1 encodes as 100 + 40 + 7 = 147. Side, direction
 * and all squares are derived from these digits, and the queen side is the one where the rook
 * starts to the left of the king.
 */
package com.veltevik.correspondencechess.chess.castling;

import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.Square;
import board.SquareIndex;

public class CastlingMove extends MoveCodec {
    private short encoded;

    public CastlingMove(short encoded) {
        this.encoded = encoded;
    }

    @Override
    public String getLabel() {
        return isQueenSide() ? "O-O-O" : "O-O";
    }

    @Override
    public short getValue() {
        return encoded;
    }

    /**
     * When the king already stands on its target file (c for the queen side, g for the king side),
     * only the rook moves, so the move is shown from the rook's square; otherwise it is shown from
     * the king's square. Example: 167 (king g1, rook h1) starts at h1.
     */
    public int fromIndex() {
        int kingColumn = kingFromColumn();
        if (kingColumn == 2 && isQueenSide() || kingColumn == 6 && !isQueenSide()) {
            return rookFromIndex();
        } else {
            return kingFromIndex();
        }
    }

    public int kingToColumn() {
        return isQueenSide() ? 2 : 6;
    }

    public int rookToColumn() {
        return isQueenSide() ? 3 : 5;
    }

    public int rookColumn() {
        return encoded % 10;
    }

    public int rookFromIndex() {
        return SquareIndex.of(rookColumn(), isWhite() ? 0 : 7);
    }

    public short toShort() {
        return encoded;
    }

    public boolean isWhite() {
        return encoded / 100 == 1;
    }

    public boolean isQueenSide() {
        return kingFromColumn() > rookColumn();
    }

    /**
     * Uses the same test as fromIndex. A king already on its target gives the rook's destination
     * (d- or f-file); otherwise it gives the king's destination (c- or g-file).
     */
    public int toIndex() {
        int kingColumn = kingFromColumn();
        Square square;
        if (kingColumn == 2 && isQueenSide() || kingColumn == 6 && !isQueenSide()) {
            if (isWhite()) {
                square = isQueenSide() ? Square.D1 : Square.F1;
            } else {
                square = isQueenSide() ? Square.D8 : Square.F8;
            }
        } else {
            if (isWhite()) {
                square = isQueenSide() ? Square.C1 : Square.G1;
            } else {
                square = isQueenSide() ? Square.C8 : Square.G8;
            }
        }
        return square.getIndex();
    }

    public CastlingMove(Square kingSquare, Square rookSquare) {
        int color = 1;
        // King files b through g on the first rank give white and on the eighth rank give black; a
        // king on the a- or h-file is rejected.
        if (kingSquare.getIndex() >= Square.B1.getIndex() && kingSquare.getIndex() <= Square.G1.getIndex()) {
            color = 1;
        } else {
            if (kingSquare.getIndex() >= Square.B8.getIndex() && kingSquare.getIndex() <= Square.G8.getIndex()) {
                color = 2;
            } else {
                throw new IllegalArgumentException("Unsupported Kings square: " + kingSquare);
            }
        }
        encoded = (short) (color * 100 + SquareIndex.file(kingSquare.getIndex()) * 10) ;
        encoded += SquareIndex.file(rookSquare.getIndex());
    }

    public static int fromIndexOf(short encoded) {
        return (new CastlingMove(encoded)).fromIndex();
    }

    public static int toIndexOf(short encoded) {
        return (new CastlingMove(encoded)).toIndex();
    }

    public int kingFromColumn() {
        return encoded / 10 % 10;
    }

    public int kingFromIndex() {
        return SquareIndex.of(kingFromColumn(), isWhite() ? 0 : 7);
    }

    /**
     * Accepts the numeric range 101 to 299, which covers both colors' codes; it does not check
     * that the digits form a valid king and rook pair.
     */
    public static boolean isCastlingCode(short code) {
        return code >= 101 && code <= 299;
    }
}
