/*
 * Holds the six space-separated fields of a FEN string and rewrites them for a castling.
 * parseCastlingHelper scans the two back ranks of the placement field to find the king and rook
 * columns. applyMoveToFen moves the king and rook on one back rank, then updates active color,
 * castling rights, en passant and counters, and returns the new FEN through toFen.
 */
package com.veltevik.correspondencechess.chess.castling;

public class Fen {

    private String boardPlacement;
    private String activeColor;
    private String castlingRights;
    private String enPassantSquare;
    private String halfmoveClock;
    private String fullmoveNumber;

    public Fen(String fen) {
        setFen(fen);
    }

    private void incrementFullmoveNumber() {
        fullmoveNumber = Integer.toString(Integer.parseInt(fullmoveNumber) + 1);
    }

    private void incrementHalfmoveClock() {
        halfmoveClock = Integer.toString(Integer.parseInt(halfmoveClock) + 1);
    }

    private void toggleActiveColor() {
        activeColor = "w".equals(activeColor) ? "b" : "w";
    }

    public void setFen(String fen) {
        // Splits on single spaces; a string with fewer than six fields throws
        // ArrayIndexOutOfBoundsException.
        String[] components = fen.split(" ");
        boardPlacement = components[0];
        activeColor = components[1];
        castlingRights = components[2];
        enPassantSquare = components[3];
        halfmoveClock = components[4];
        fullmoveNumber = components[5];
    }

    public String toFenWithAllCastling() {
        // Replaces the castling field with all four rights and keeps the other fields.
        return boardPlacement + " " + activeColor + " KQkq " + enPassantSquare + " " + halfmoveClock + " " + fullmoveNumber;
    }

    // Reads king and rook columns from both back ranks; -29 marks a piece that was not found.
    public CastlingHelper parseCastlingHelper() {
        // FEN lists rank 8 first, so rows[0] is black's back rank and rows[7] is white's.
        String[] rows = boardPlacement.split("/");
        String firstRow = rows[0];
        String lastRow = rows[7];

        int column = 0;
        int blackKingColumn = -29;
        int blackQueenSideRookColumn = -29;
        int blackKingSideRookColumn = -29;
        boolean firstBlackRookEncountered = false;
        // A digit skips that many empty squares and each piece letter advances one column.
        // Example: "r3k2r" gives the queen-side rook on 0, the king on 4 after skipping 3, and the
        // king-side rook on 7.
        for (int index = 0; index < firstRow.length(); index++) {
            char symbol = firstRow.charAt(index);

            if (Character.isDigit(symbol)) {
                int emptySquareCount = Character.getNumericValue(symbol);
                column += emptySquareCount;
            } else if (symbol == 'k') {
                blackKingColumn = column;
                column++;
            } else if (symbol == 'r') {
                // A rook right of the king, or the second rook found, is the king-side rook and ends
                // the scan, so pieces to its right are never examined.
                if (firstBlackRookEncountered || blackKingColumn != -29) {
                    blackKingSideRookColumn = column;
                    break;
                } else {
                    blackQueenSideRookColumn = column;
                    column++;
                    firstBlackRookEncountered = true;
                }
            } else {
                column++;
            }
        }

        // The same scan is repeated for white with uppercase letters.
        column = 0;
        int whiteKingColumn = -29;
        int whiteQueenSideRookColumn = -29;
        int whiteKingSideRookColumn = -29;
        boolean firstWhiteRookEncountered = false;
        for (int index = 0; index < lastRow.length(); index++) {
            char symbol = lastRow.charAt(index);

            if (Character.isDigit(symbol)) {
                int emptySquareCount = Character.getNumericValue(symbol);
                column += emptySquareCount;
            } else if (symbol == 'K') {
                whiteKingColumn = column;
                column++;
            } else if (symbol == 'R') {
                if (firstWhiteRookEncountered || whiteKingColumn != -29) {
                    whiteKingSideRookColumn = column;
                    break;
                } else {
                    whiteQueenSideRookColumn = column;
                    column++;
                    firstWhiteRookEncountered = true;
                }
            } else {
                column++;
            }
        }
        return new CastlingHelper(whiteKingColumn, whiteQueenSideRookColumn, whiteKingSideRookColumn,
                blackKingColumn, blackQueenSideRookColumn, blackKingSideRookColumn);
    }

    public String toFen() {
        return boardPlacement + " " + activeColor + " " + castlingRights + " " + enPassantSquare + " " + halfmoveClock + " " + fullmoveNumber;
    }

    // Applies a castling move to this FEN, updating the board, active color, castling rights and move counters.
    public String applyMoveToFen(short code) {

        CastlingMove castlingMove = new CastlingMove(code);
        boolean isWhite = castlingMove.isWhite();

        String[] positionFields = boardPlacement.split("/");
        // Selects the castling side's back rank: index 7 for white and 0 for black.
        String backRank = positionFields[isWhite ? 7 : 0];

        // The rank is expanded into eight cells, with ' ' for each empty square.
        char[] kingsSquares = new char[8];
        int column = 0;
        for (int index = 0; index < backRank.length(); index++) {
            char symbol = backRank.charAt(index);
            if (Character.isDigit(symbol)) {
                int emptySquareCount = Character.getNumericValue(symbol);
                int nextColumn = column + emptySquareCount;
                while (column < nextColumn) {
                    kingsSquares[column] = ' ';
                    column++;
                }
            } else {
                kingsSquares[column] = symbol;
                column++;
            }
        }

        char kingChar = isWhite ? 'K' : 'k';
        char rookChar = isWhite ? 'R' : 'r';

        int kingFrom = castlingMove.kingFromColumn();
        int kingTo = castlingMove.kingToColumn();

        int rookFrom = castlingMove.rookColumn();
        int rookTo = castlingMove.rookToColumn();

        // Both origins are cleared before either piece is placed, so a king moving onto the rook's
        // start square, or the reverse, is not overwritten. Example: king f1 and rook g1 castling
        // king side: f and g are cleared, the king goes to g and the rook to f.
        kingsSquares[kingFrom] = ' ';
        kingsSquares[rookFrom] = ' ';
        kingsSquares[kingTo] = kingChar;
        kingsSquares[rookTo] = rookChar;

        String kingsRank = "";
        int emptySquaresCount = 0;
        // Compresses runs of blanks back into digits; the run left after the loop is appended
        // afterwards.
        for (int index = 0; index < kingsSquares.length; index++) {
            char pieceSymbol = kingsSquares[index];
            if (pieceSymbol == ' ') {
                emptySquaresCount++;
            } else {
                if (emptySquaresCount > 0) {
                    kingsRank += emptySquaresCount;
                    emptySquaresCount = 0;
                }
                kingsRank += pieceSymbol;
            }
        }

        if (emptySquaresCount > 0) {
            kingsRank += emptySquaresCount;
        }
        positionFields[isWhite ? 7 : 0] = kingsRank;

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < positionFields.length; i++) {
            buffer.append(positionFields[i]);
            if (i < 7) {
                buffer.append("/");
            }
        }
        boardPlacement = buffer.toString();

        // FEN counts full moves after black's turn, so only a black castling increments that
        // number. The halfmove clock goes up because a castling is neither a capture nor a pawn
        // move.
        toggleActiveColor();
        enPassantSquare = "-";
        castlingRights = castlingRightsFor(isWhite);
        incrementHalfmoveClock();
        if (!isWhite) {
            incrementFullmoveNumber();
        }
        return toFen();
    }

    // Keeps only the castling rights of the player who did not castle.
    private String castlingRightsFor(boolean wasWhite) {
        // Example: "KQkq" after white castles gives "kq"; if nothing remains, "-" is returned.
        String rights = castlingRights;
        String newRights = "";
        for (int i = 0; i < rights.length(); i++) {
            char letter = rights.charAt(i);
            boolean rightOfOtherPlayer = (Character.isUpperCase(letter) && !wasWhite) || (!Character.isUpperCase(letter) && wasWhite);
            if (rightOfOtherPlayer) {
                newRights += letter;
            }
        }
        if (newRights.length() == 0) {
            newRights += "-";
        }
        return newRights;
    }
}
