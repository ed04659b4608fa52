/*
 * Decodes short move values by sending codes in the castling range to CastlingMove and all others
 * to MoveCode; subclasses supply a move value and its label.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.chess.castling.CastlingMove;

import engine.moves.MoveCode;

public abstract class MoveCodec {
  public static int getFromSquare(short move) {
    if (isSpecial(move)) {
      return CastlingMove.fromIndexOf(move);
    } else {
      return MoveCode.getFromSquare(move);
    }
  }

  public static int getPromotion(short move) {
    if (isSpecial(move)) {
      // Castling codes carry no promotion, so 0 is returned.
      return 0;
    } else {
      return MoveCode.getPromotion(move);
    }
  }

  public static int getToSquare(short move) {
    if (isSpecial(move)) {
      return CastlingMove.toIndexOf(move);
    } else {
      return MoveCode.getToSquare(move);
    }
  }

  /** Codes from 101 to 299 are decoded by {@link CastlingMove}. */
  public static boolean isSpecial(short move) {
    // The short is widened to int and both bounds are inclusive, so 100 and 300 still go to
    // MoveCode.
    return 101 <= move && move <= 299;
  }

  public abstract short getValue();

  public abstract String getLabel();
}
