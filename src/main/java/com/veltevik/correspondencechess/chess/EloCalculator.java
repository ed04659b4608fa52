package com.veltevik.correspondencechess.chess;

public class EloCalculator {

  private static final double K = 32;

  /**
   * playingWhite selects which side's score the player receives. The change is K times (score minus
   * expected score), rounded to the nearest integer.
   */
  public static int getRatingChange(
      GameResult result, int whiteRating, int blackRating, boolean playingWhite) {
    // A game that has not finished has no score, so no rating change can be computed.
    if (result == GameResult.NOT_FINISHED) {
      throw new IllegalStateException();
    }
    double score;
    int ratingDiff;
    if (playingWhite) {
      score = result.getWhiteScore();
      ratingDiff = blackRating - whiteRating;
    } else {
      score = result.getBlackScore();
      ratingDiff = whiteRating - blackRating;
    }

    // For equal ratings the expected score is 0.5, so a win gives round(32 × 0.5) = 16. A
    // 400-point deficit gives an expected score of about 0.09.
    double expected = 1 / (1 + Math.pow(10, ratingDiff / 400d));
    return (int) Math.round(K * (score - expected));
  }
}
