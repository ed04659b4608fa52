package com.veltevik.correspondencechess.chess;

import engine.moves.MoveCode;

public class PositionSnapshot extends MoveCodec {
  MoveCode move;

  /**
   * The wrapped move may be null; getLabel handles that, but getValue does not.
   */
  public PositionSnapshot(MoveCode move) {
    this.move = move;
  }

  @Override
  public String getLabel() {
    if (this.move == null) {
      return null;
    }
    return this.move.getMoveText();
  }

  @Override
  public short getValue() {
    return this.move.getCode();
  }
}
