/*
 * Names the four castlings, each color's king and queen side, for CastlingHelper.
 */
package com.veltevik.correspondencechess.chess.castling;

public enum CastlingSide {
    WHITE_KING_SIDE,
    WHITE_QUEEN_SIDE,
    BLACK_KING_SIDE,
    BLACK_QUEEN_SIDE,
}
