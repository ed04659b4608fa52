package com.veltevik.correspondencechess.chess;

import b.b.b_2;

public class PositionSnapshot extends MoveCodec {
  b_2 state;

  /**
   * The wrapped state may be null; getLabel handles that, but getValue does not.
   */
  public PositionSnapshot(b_2 mo) {
    this.state = mo;
  }

  @Override
  public String getLabel() {
    if (this.state == null) {
      return null;
    }
    return this.state.e();
  }

  @Override
  public short getValue() {
    return this.state.f();
  }
}
