package com.veltevik.correspondencechess.chess;

import engine.moves.MoveCode;

public class PositionSnapshot extends MoveCodec {
  MoveCode state;

  /**
   * The wrapped state may be null; getLabel handles that, but getValue does not.
   */
  public PositionSnapshot(MoveCode mo) {
    this.state = mo;
  }

  @Override
  public String getLabel() {
    if (this.state == null) {
      return null;
    }
    return this.state.getMoveText();
  }

  @Override
  public short getValue() {
    return this.state.getCode();
  }
}
