/*
 * Outcome of a finished game from one player's side.
 */
package com.veltevik.correspondencechess.chess;

public enum PlayerScore {
  WIN, DRAW, LOSS
}
