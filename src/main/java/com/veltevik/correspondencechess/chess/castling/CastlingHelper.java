/*
 * Tracks, for each color, the back-rank columns of the king and of the two castling rooks, and
 * whether each of the four castlings is still allowed. Rook columns are stored with a +1 offset
 * and a sign. A positive value means that castling is allowed and a negative one means it is
 * disabled; the offset lets a rook on column 0 carry a sign too. disableCastling makes a side
 * negative and records the ply that did it. restoreCastling(ply) makes positive again every side
 * disabled at exactly that ply, so undoing moves in reverse order brings the rights back. The
 * square helpers turn stored columns back into back-rank squares, rank 0 for white and rank 7 for
 * black.
 */
package com.veltevik.correspondencechess.chess.castling;

import com.veltevik.correspondencechess.chess.Square;
import board.SquareIndex;

public class CastlingHelper {

    /**
     * King columns use the same +1 offset but are never negated, so their getters subtract 1
     * without Math.abs.
     */
    private int blackKingColumn;
    private int blackKingSideRookColumn;
    private int blackQueenSideRookColumn;
    private int whiteKingColumn;
    private int whiteQueenSideRookColumn;
    private int whiteKingSideRookColumn;

    /**
     * Ply at which each side was disabled, or -1 while it is enabled; disableCastling ignores an
     * already disabled side, so only the first disabling ply is kept.
     */
    private int whiteKingSideDisabledPly = -1;
    private int whiteQueenSideDisabledPly = -1;
    private int blackKingSideDisabledPly = -1;
    private int blackQueenSideDisabledPly = -1;

    public CastlingHelper(int whiteKingCol, int whiteQueenSideRookCol, int whiteKingSideRookCol,
                          int blackKingCol, int blackQueenSideRookCol, int blackKingSideRookCol) {
        // Adding 1 keeps column 0 away from zero so that its sign can mark the side as disabled. A
        // column of -29, which Fen passes for a piece it did not find, becomes -28 and so reads as
        // disabled.
        this.whiteKingColumn = whiteKingCol + 1;
        this.whiteQueenSideRookColumn = whiteQueenSideRookCol + 1;
        this.whiteKingSideRookColumn = whiteKingSideRookCol + 1;
        this.blackKingColumn = blackKingCol + 1;
        this.blackQueenSideRookColumn = blackQueenSideRookCol + 1;
        this.blackKingSideRookColumn = blackKingSideRookCol + 1;

        // A king on the e-file with a rook on its standard corner square starts with that castling disabled.
        if (whiteKingCol == 4) {
            if (whiteQueenSideRookCol == 0) {
                disableCastling(CastlingSide.WHITE_QUEEN_SIDE, 0);
            }
            if (whiteKingSideRookCol == 7) {
                disableCastling(CastlingSide.WHITE_KING_SIDE, 0);
            }
        }
        if (blackKingCol == 4) {
            if (blackQueenSideRookCol == 0) {
                disableCastling(CastlingSide.BLACK_QUEEN_SIDE, 0);
            }
            if (blackKingSideRookCol == 7) {
                disableCastling(CastlingSide.BLACK_KING_SIDE, 0);
            }
        }
    }

    public int getBlackKingColumn() {
        return blackKingColumn - 1;
    }

    public int getBlackQueenSideRookColumn() {
        // Math.abs removes the disabled sign before the offset is taken off, so the rook column is
        // reported whether or not that castling is still allowed.
        return Math.abs(blackQueenSideRookColumn) - 1;
    }

    public int getBlackKingSideRookColumn() {
        return Math.abs(blackKingSideRookColumn) - 1;
    }

    public int getWhiteKingColumn() {
        return whiteKingColumn - 1;
    }

    public int getWhiteQueenSideRookColumn() {
        return Math.abs(whiteQueenSideRookColumn) - 1;
    }

    public int getWhiteKingSideRookColumn() {
        return Math.abs(whiteKingSideRookColumn) - 1;
    }

    public boolean canCastleBlack() {
        // A side counts as available only while its stored rook column is positive.
        return blackQueenSideRookColumn > 0 || blackKingSideRookColumn > 0;
    }

    public boolean canCastleBlackKingSide() {
        return blackKingSideRookColumn > 0;
    }

    public boolean canCastleBlackQueenSide() {
        return blackQueenSideRookColumn > 0;
    }

    public boolean canCastleWhite() {
        return whiteQueenSideRookColumn > 0 || whiteKingSideRookColumn > 0;
    }

    public boolean canCastleWhiteKingSide() {
        return whiteKingSideRookColumn > 0;
    }

    public boolean canCastleWhiteQueenSide() {
        return whiteQueenSideRookColumn > 0;
    }

    @Override
    public String toString() {
        return "CastlingHelper [\n" +
                "whiteKingColumn=" +
                ", \nplyWhichDisabledWhiteKingSideCastling=" + whiteKingSideDisabledPly +
                ", \nplyWhichDisabledWhiteQueenSideCastling=" + whiteQueenSideDisabledPly +
                ", \nplyWhichDisabledBlackKingSideCastling=" + blackKingSideDisabledPly +
                ", \nplyWhichDisabledBlackQueenSideCastling=" + blackQueenSideDisabledPly + "]";
    }

    private void setBlackQueenSideRookEnabled(boolean enable) {
        // Keeps the magnitude and sets only the sign, so repeated calls with the same flag leave
        // the value unchanged.
        blackQueenSideRookColumn = Math.abs(blackQueenSideRookColumn) * (enable ? 1 : -1);
    }

    private void setBlackKingSideRookEnabled(boolean enable) {
        blackKingSideRookColumn = Math.abs(blackKingSideRookColumn) * (enable ? 1 : -1);
    }

    private void setWhiteQueenSideRookEnabled(boolean enable) {
        whiteQueenSideRookColumn = Math.abs(whiteQueenSideRookColumn) * (enable ? 1 : -1);
    }

    private void setWhiteKingSideRookEnabled(boolean enable) {
        whiteKingSideRookColumn = Math.abs(whiteKingSideRookColumn) * (enable ? 1 : -1);
    }

    public Square rookSquareForMove(Square kingFrom, Square kingTo) {

        // Rank 0 selects white and rank 7 black; any other rank is rejected.
        int fromRow = SquareIndex.rank(kingFrom.getIndex());
        boolean isWhite;
        if (fromRow == 0) {
            isWhite = true;
        } else {
            if (fromRow == 7) {
                isWhite = false;
            } else {
                throw new IllegalArgumentException("Unsupprted square: " + kingFrom);
            }
        }
        int kingToColumn = SquareIndex.file(kingTo.getIndex());
        boolean queenSide;
        // King destination file 6 selects the king-side rook and file 2 the queen-side rook; other
        // files are rejected.
        if (kingToColumn == 6) {
            queenSide = false;
        } else {
            if (kingToColumn == 2) {
                queenSide = true;
            } else {
                throw new IllegalArgumentException("Unsupprted square: " + kingTo);
            }
        }
        // The stored value is signed and still offset by +1, hence the "Math.abs(column) - 1"
        // below.
        int column = 0;
        // Example: a white king going from e1 to g1, with the king-side rook stored as 8, gives
        // column 7, the h1 square. The stored value is used even when that side is already
        // disabled.
        if (isWhite) {
            column = queenSide ? whiteQueenSideRookColumn : whiteKingSideRookColumn;
        } else {
            column = queenSide ? blackQueenSideRookColumn : blackKingSideRookColumn;
        }
        return Square.fromIndex(SquareIndex.of(Math.abs(column) - 1, fromRow));
    }

    public boolean canCastle(boolean isWhite) {
        return isWhite ? canCastleWhite() : canCastleBlack();
    }

    /**
     * Maps a king destination to the rook destination on the same rank: the c-file goes to the
     * d-file and the g-file to the f-file, on the first or the eighth rank only.
     */
    public static Square rookDestinationSquare(Square kingTo) {
        switch (kingTo) {
            case C1:
                return Square.D1;
            case G1:
                return Square.F1;
            case C8:
                return Square.D8;
            case G8:
                return Square.F8;
            default:
                throw new IllegalArgumentException("Unsupported square: " + kingTo);
        }
    }

    /**
     * Builds the back-rank square of the stored king column for the given color.
     */
    public Square kingSquare(boolean isWhiteToMove) {
        int column = isWhiteToMove ? this.getWhiteKingColumn() : this.getBlackKingColumn();
        int row = isWhiteToMove ? 0 : 7;
        return Square.fromIndex(SquareIndex.of(column, row));
    }

    public Square rookSquare(Square kingTo, boolean isWhite) {
        int column = 0;
        int toColumn = SquareIndex.file(kingTo.getIndex());
        // Files 2 and 3 are the king and rook targets of a queen-side castling, and 5 and 6 those
        // of a king-side castling, so either piece's destination selects the right rook.
        switch (toColumn) {
            case 2:
            case 3:
                column = isWhite ? this.getWhiteQueenSideRookColumn() : this.getBlackQueenSideRookColumn();
                break;
            case 5:
            case 6:
                column = isWhite ? this.getWhiteKingSideRookColumn() : this.getBlackKingSideRookColumn();
                break;
            default:
                throw new IllegalArgumentException("Unexpected square: " + kingTo);
        }
        int row = isWhite ? 0 : 7;
        return Square.fromIndex(SquareIndex.of(column, row));
    }

    /**
     * Only an enabled side is changed, so the recorded ply stays the first one that disabled it
     * and a later call cannot overwrite it.
     */
    public void disableCastling(CastlingSide castlingSide, int ply) {
        switch (castlingSide) {
            case WHITE_KING_SIDE:
                if (this.canCastleWhiteKingSide()) {
                    this.setWhiteKingSideRookEnabled(false);
                    whiteKingSideDisabledPly = ply;
                }
                break;
            case WHITE_QUEEN_SIDE:
                if (this.canCastleWhiteQueenSide()) {
                    this.setWhiteQueenSideRookEnabled(false);
                    whiteQueenSideDisabledPly = ply;
                }
                break;
            case BLACK_KING_SIDE:
                if (this.canCastleBlackKingSide()) {
                    this.setBlackKingSideRookEnabled(false);
                    blackKingSideDisabledPly = ply;
                }
                break;
            case BLACK_QUEEN_SIDE:
                if (this.canCastleBlackQueenSide()) {
                    this.setBlackQueenSideRookEnabled(false);
                    blackQueenSideDisabledPly = ply;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported mode: " + castlingSide);
        }
    }

    /**
     * Re-enables each side whose recorded ply equals ply and resets that record to -1. Callers
     * must pass the same ply number that was given to disableCastling.
     */
    public void restoreCastling(int ply) {
        if (whiteKingSideDisabledPly == ply) {
            setWhiteKingSideRookEnabled(true);
            whiteKingSideDisabledPly = -1;
        }
        if (whiteQueenSideDisabledPly == ply) {
            setWhiteQueenSideRookEnabled(true);
            whiteQueenSideDisabledPly = -1;
        }
        if (blackKingSideDisabledPly == ply) {
            setBlackKingSideRookEnabled(true);
            blackKingSideDisabledPly = -1;
        }
        if (blackQueenSideDisabledPly == ply) {
            setBlackQueenSideRookEnabled(true);
            blackQueenSideDisabledPly = -1;
        }
    }
}
