/*
 * Lists the ways a player can end a game, each with a numeric code and a string resource for its
 * label. fromCode turns a stored code back into an option. NONE has code 0 and label id 0.
 */
package com.veltevik.correspondencechess.chess;

import com.veltevik.correspondencechess.R;

public enum GameEndOption {
  NONE(0, 0),
  RESIGN(10, R.string.ex_resign_option),
  OFFER_DRAW(20, R.string.ex_offer_draw_option),
  CLAIM_DRAW_THREEFOLD(
      30, R.string.ex_claim_draw_option_threefold),
  CLAIM_DRAW_50_MOVES(
      40, R.string.ex_claim_draw_option_50_moves),
  CLAIM_DRAW_INSUFFICIENT_MATERIAL(
      50,
      R.string.ex_claim_draw_option_insufficient_material);

  private int code;
  private int labelRes;

  private GameEndOption(int code, int labelRes) {
    this.code = code;
    this.labelRes = labelRes;
  }

  public int getCode() {
    return this.code;
  }

  public int getLabelRes() {
    return this.labelRes;
  }

  /**
   * Does a linear scan. A code not in the list, such as 15, throws IllegalArgumentException.
   */
  public static GameEndOption fromCode(int code) {
    for (GameEndOption gameEndOption : GameEndOption.values()) {
      if (gameEndOption.code == code) {
        return gameEndOption;
      }
    }
    throw new IllegalArgumentException("Unsupported id: " + code);
  }
}
