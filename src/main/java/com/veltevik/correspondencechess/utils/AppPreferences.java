/*
 * Reads and writes the app's settings as static calls over one private SharedPreferences file,
 * each setting kept under its own fixed key with a default returned while the key is absent. Enum
 * settings are stored as int ids or codes and turned back into values through that enum's fromId
 * or fromCode, so a stored number must stay known to the enum. Each setter opens a fresh editor
 * and writes one key, some with apply and some with commit. The rating history is one
 * space-separated string, and saved games are kept one per AI level under keys built from the
 * level id.
 */
package com.veltevik.correspondencechess.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import lib.chart.ChartEntry;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.chess.BoardTheme;
import com.veltevik.correspondencechess.chess.ColorChoice;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.StoneTint;

import java.util.ArrayList;

public class AppPreferences {

    public static ColorChoice getHumanSide(Context context) {
        // The WHITE id is returned while no side has been stored under this key.
        return ColorChoice.fromId(getPreferences(context).getInt(
                "tg220", ColorChoice.WHITE.getId()));
    }

    public static AiLevel getAiDifficulty(Context context) {
        // Until setAiDifficulty has run, the AI_3 level is returned.
        return AiLevel.fromId(getPreferences(context).getInt(
                "tg210", AiLevel.AI_3.getId()));
    }

    public static ChessVariant getGameVariant(Context context) {
        return ChessVariant.fromId(getPreferences(context).getInt(
                "tg230", ChessVariant.REGULAR.getCode()));
    }

    public static ColorChoice getNewGameColor(Context context) {
        return ColorChoice.fromId(getPreferences(context).getInt(
                "bn10", ColorChoice.RANDOM.getId()));
    }

    public static ColorChoice getQuickGameColor(Context context) {
        return ColorChoice.fromId(getPreferences(context).getInt(
                "bn30", ColorChoice.RANDOM.getId()));
    }

    public static StoneTint getDarkPieceTint(Context context) {
        return StoneTint.fromId(getPreferences(context).getInt(
                "bn90", StoneTint.BLACK.getColorId()));
    }

    public static StoneTint getLightPieceTint(Context context) {
        return StoneTint.fromId(getPreferences(context).getInt("bn80",
                StoneTint.WHITE.getColorId()));
    }

    public static ChessVariant getNewGameVariant(Context context) {
        // New games and quick games fall back to REGULAR_3, while getGameVariant falls back to
        // REGULAR.
        return ChessVariant.fromId(getPreferences(context).getInt(
                "bn20", ChessVariant.REGULAR_3.getCode()));
    }

    public static ChessVariant getQuickGameVariant(Context context) {
        return ChessVariant.fromId(getPreferences(context).getInt(
                "bn40", ChessVariant.REGULAR_3.getCode()));
    }

    public static SaveGameOption getTrainingSaveGameOption(Context context) {
        return SaveGameOption.fromCode(getPreferences(context).getInt(
                "bn100", SaveGameOption.ALWAYS_SAVE.getCode()));
    }

    public static SaveGameOption getCorrespondenceSaveGameOption(Context context) {
        // The correspondence and training save options are stored under separate keys, and both
        // default to ALWAYS_SAVE.
        return SaveGameOption.fromCode(getPreferences(context).getInt(
                "bn101", SaveGameOption.ALWAYS_SAVE.getCode()));
    }

    /**
     * Every getter and setter goes through this one file in MODE_PRIVATE, so a getter and its
     * setter only see each other's value when both use the same key string.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.veltevik.correspondencechess.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);
    }

    public static int getGameCount(Context context) {
        return getPreferences(context).getInt("bn120", 0);
    }

    public static int getRating(Context context) {
        // Returns 1200 until setRating has stored a value, the same number that starts the default
        // rating history.
        return getPreferences(context).getInt("tg300", 1200);
    }

    public static ArrayList<ChartEntry> getRatingHistory(Context context) {
        // The history is parsed by splitting on single spaces, so "1200 1215 1190" yields three
        // ratings; a piece that is not an integer, such as an empty one between two spaces, makes
        // Integer.valueOf throw NumberFormatException.
        String[] ratingHistory = getPreferences(context).getString("tg310", "1200").split(" ");
        ArrayList<ChartEntry> ratings = new ArrayList<>();
        for (int i = 0; i < ratingHistory.length; i++) {
            float rating = Integer.valueOf(ratingHistory[i]);
            // Each rating is paired with its position in the history, from 0 for the oldest.
            ratings.add(new ChartEntry(rating, i));
        }
        return ratings;
    }

    public static void incrementGameCount(Context context) {
        // The count is read and written back as two separate steps, then saved with apply.
        int gameCount = getGameCount(context);
        getEditor(context).putInt("bn120", gameCount + 1).apply();
    }

    public static boolean isSoundOn(Context context) {
        return getPreferences(context).getBoolean("bn50", true);
    }

    public static boolean isVerboseLogging(Context context) {
        return getPreferences(context).getBoolean("bn130", false);
    }

    public static void setHumanSide(Context context, ColorChoice side) {
        getEditor(context).putInt("tg220", side.getId()).apply();
    }

    public static void setGameVariant(Context context, ChessVariant variant) {
        getEditor(context).putInt("tg230", variant.getCode()).apply();
    }

    public static void setNewGameVariant(Context context, ChessVariant variant) {
        getEditor(context).putInt("bn20", variant.getCode()).apply();
    }

    public static void setQuickGameVariant(Context context, ChessVariant variant) {
        getEditor(context).putInt("bn40", variant.getCode()).apply();
    }

    public static void setSoundOn(Context context, boolean soundOn) {
        getEditor(context).putBoolean("bn50", soundOn).apply();
    }

    public static void setLightSquareTheme(Context context, BoardTheme boardTheme) {
        // Unlike the apply calls, commit writes to disk before returning and gives back a success
        // flag, which is not checked here.
        getEditor(context).putInt("bn60", boardTheme.getThemeId()).commit();
    }

    public static void setDarkSquareTheme(Context context, BoardTheme boardTheme) {
        getEditor(context).putInt("bn70", boardTheme.getThemeId()).commit();
    }

    public static void setLightPieceTint(Context context, StoneTint tint) {
        getEditor(context).putInt("bn80", tint.getColorId()).commit();
    }

    public static void setDarkPieceTint(Context context, StoneTint tint) {
        getEditor(context).putInt("bn90", tint.getColorId()).commit();
    }

    public static void setCorrespondenceSaveGameOption(Context context, SaveGameOption option) {
        getEditor(context).putInt("bn101", option.getCode()).apply();
    }

    public static void setTrainingSaveGameOption(Context context, SaveGameOption option) {
        getEditor(context).putInt("bn100", option.getCode()).apply();
    }

    public static void setVerboseLogging(Context context, boolean verboseLogging) {
        getEditor(context).putBoolean("bn130", verboseLogging).apply();
    }

    public static void setAiDifficulty(Context context, AiLevel aiLevel) {
        getEditor(context).putInt("tg210", aiLevel.getId()).commit();
    }

    public static void setMoveTimeLimit(Context context, long moveTimeLimit) {
        // A limit that was never set reads back as 0 in getMoveTimeLimit.
        getEditor(context).putLong("bn110", moveTimeLimit).apply();
    }

    public static void setRating(Context context, int rating) {
        getEditor(context).putInt("tg300", rating).commit();
    }

    public static void setSavedGame(Context context, AiLevel aiLevel, String gameJson) {
        // Each AI level has its own slot, so saving under one level leaves the games of other
        // levels in place.
        getEditor(context).putString(buildSavedGameKey(aiLevel), gameJson).commit();
    }

    public static void setHumanPlayerName(Context context, String playerName) {
        getEditor(context).putString("tg400", playerName).commit();
    }

    public static long getMoveTimeLimit(Context context) {
        return getPreferences(context).getLong("bn110", 0);
    }

    public static String getSavedGame(Context context, AiLevel aiLevel) {
        // Returns null when no game has been saved for this level.
        return getPreferences(context).getString(buildSavedGameKey(aiLevel), null);
    }

    public static String getHumanPlayerName(Context context) {
        // The resource string is used only while no name is stored under the key.
        String defaultName = context.getResources().getString(R.string
                .set_human_player_default_name);
        return getPreferences(context).getString("tg400", defaultName);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void setNewGameColor(Context context, ColorChoice colorChoice) {
        getEditor(context).putInt("bn10", colorChoice.getId()).apply();
    }

    public static void setQuickGameColor(Context context, ColorChoice colorChoice) {
        getEditor(context).putInt("bn30", colorChoice.getId()).apply();
    }

    /**
     * For a level whose id is 3, the key is "tg200 3".
     */
    private static String buildSavedGameKey(AiLevel aiLevel) {
        // One saved-game key per AI level, made from a fixed prefix, a space and the level id.
        return "tg200 " + aiLevel.getId();
    }

    /**
     * These two give callers their own keys in the same file, with 0 as the default; a key that
     * matches one of the fixed keys above would read or replace that setting.
     */
    public static long getLongByKey(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void putLongByKey(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    public static void appendRatingHistory(Context context, int rating) {
        // Appends to the stored string, or to "1200" when nothing is stored yet, so the first call
        // with 1215 stores "1200 1215" and the starting point stays in the chart.
        String ratingHistoryString = getPreferences(context).getString("tg310", "1200") + " " + rating;
        getEditor(context).putString("tg310", ratingHistoryString).apply();
    }

    public static void setPictureUri(Context context, Uri pictureUri) {
        String pictureUriString = null;
        // With a null Uri, null is passed to putString, which SharedPreferences handles as
        // removing the key, so getPictureUri then returns null.
        if (null != pictureUri) {
            pictureUriString = pictureUri.toString();
        }
        getEditor(context).putString("tg410", pictureUriString).commit();
    }

    public static Uri getPictureUri(Context context) {
        String pictureUriString = getPreferences(context).getString("tg410", null);
        Uri pictureUri = null;
        // No stored string means no picture is chosen, and null is returned.
        if (null != pictureUriString) {
            pictureUri = Uri.parse(pictureUriString);
        }
        return pictureUri;
    }
}
