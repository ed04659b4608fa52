/*
 * Resolves the board-square drawables from two saved preferences, one choosing the light-square
 * theme and one choosing the dark-square theme. Each static getter reads the stored theme id from
 * the app's private SharedPreferences file and maps it to a constant through fromId. It then
 * returns one of four drawables: the plain square, the home highlight, the available-destination
 * highlight or the last-move highlight. Ids 1 to 3 carry light-square drawables and ids 4 to 6
 * carry dark ones. Nothing is cached, so a changed preference shows up on the next call.
 */
package com.veltevik.correspondencechess.chess;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltevik.correspondencechess.R;

public enum BoardTheme {
  WHITE(
      1,
      R.drawable.square_light_1,
      R.drawable.square_highlight_home_light_1,
      R.drawable.square_highlight_available_light_1,
      R.drawable.square_highlight_last_move_light_1),

  YELLOW(
      2,
      R.drawable.square_light_2,
      R.drawable.square_highlight_home_light_2,
      R.drawable.square_highlight_available_light_2,
      R.drawable.square_highlight_last_move_light_2),

  LIGHT_BLUE(
      3,
      R.drawable.square_light_3,
      R.drawable.square_highlight_home_light_3,
      R.drawable.square_highlight_available_light_3,
      R.drawable.square_highlight_last_move_light_3),

  BLACK(
      4,
      R.drawable.square_dark_1,
      R.drawable.square_highlight_home_dark_1,
      R.drawable.square_highlight_available_dark_1,
      R.drawable.square_highlight_last_move_dark_1),

  BROWN(
      5,
      R.drawable.square_dark_2,
      R.drawable.square_highlight_home_dark_2,
      R.drawable.square_highlight_available_dark_2,
      R.drawable.square_highlight_last_move_dark_2),

  DARK_BLUE(
      6,
      R.drawable.square_dark_3,
      R.drawable.square_highlight_home_dark_3,
      R.drawable.square_highlight_available_dark_3,
      R.drawable.square_highlight_last_move_dark_3);

  /**
   * The number fromId matches against, and the value getThemeId exposes.
   */
  private int themeId;
  private int squareRes;
  private int homeHighlightRes;
  private int availableHighlightRes;
  private int lastMoveHighlightRes;

  BoardTheme(
      int themeId,
      int squareRes,
      int homeHighlightRes,
      int availableHighlightRes,
      int lastMoveHighlightRes) {
    this.themeId = themeId;
    this.squareRes = squareRes;
    this.homeHighlightRes = homeHighlightRes;
    this.availableHighlightRes = availableHighlightRes;
    this.lastMoveHighlightRes = lastMoveHighlightRes;
  }

  /**
   * Reads key "bn60" and falls back to 1 (WHITE) when it is unset. A stored id outside 1 to 6
   * makes fromId throw.
   */
  public static BoardTheme getLightTheme(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences(
            "com.veltevik.correspondencechess.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    int savedTheme =
        preferences.getInt(
            "bn60",
            1);
    return BoardTheme.fromId(savedTheme);
  }

  /**
   * Each getter below reads the preferences again through getDarkTheme or getLightTheme, so one
   * call costs one preference read.
   */
  public static int getDarkAvailableHighlight(Context context) {
    return BoardTheme.getDarkTheme(context).availableHighlightRes;
  }

  public static int getLightAvailableHighlight(Context context) {
    return BoardTheme.getLightTheme(context).availableHighlightRes;
  }

  public static int getDarkHomeHighlight(Context context) {
    return BoardTheme.getDarkTheme(context).homeHighlightRes;
  }

  public static int getLightHomeHighlight(Context context) {
    return BoardTheme.getLightTheme(context).homeHighlightRes;
  }

  public static int getDarkLastMoveHighlight(Context context) {
    return BoardTheme.getDarkTheme(context).lastMoveHighlightRes;
  }

  public static int getLightLastMoveHighlight(Context context) {
    return BoardTheme.getLightTheme(context).lastMoveHighlightRes;
  }

  public static int getDarkSquare(Context context) {
    return BoardTheme.getDarkTheme(context).squareRes;
  }

  public static int getLightSquare(Context context) {
    return BoardTheme.getLightTheme(context).squareRes;
  }

  public int getThemeId() {
    return this.themeId;
  }

  /**
   * Does a linear search over the six constants. An unknown id throws IllegalArgumentException
   * instead of falling back to a default theme.
   */
  private static BoardTheme fromId(int boardThemeId) {
    for (BoardTheme theme : BoardTheme.values()) {
      if (theme.themeId == boardThemeId) {
        return theme;
      }
    }
    throw new IllegalArgumentException("Unsupported id: " + boardThemeId);
  }

  /**
   * Reads key "bn70" and falls back to 4 (BLACK, the first dark theme) when it is unset.
   */
  public static BoardTheme getDarkTheme(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences(
            "com.veltevik.correspondencechess.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    int savedTheme =
        preferences.getInt(
            "bn70",
            4);
    return BoardTheme.fromId(savedTheme);
  }
}
