/*
 * Makes the player pictures shown next to the board and chooses the message shown when a game
 * ends. Every picture is scaled so that its height is the ai_opponent_picture_length integer
 * resource. The AI and default pictures become squares of that size, while a picture the player
 * picked keeps its width-to-height ratio and falls back to the default picture if it cannot be
 * loaded. The end message changes with whether the game was ended by the player the screen belongs
 * to.
 */
package com.veltevik.correspondencechess.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.chess.GameEnding;

import java.io.InputStream;

public class PlayerDisplayUtils {

    public static Drawable getAiOpponentPicture(Resources resources, AiLevel aiLevel) {
        Drawable srcDrawable = resources.getDrawable(aiLevel.getImageResId());
        // The cast needs the resource to be a bitmap image; any other kind of drawable throws
        // ClassCastException.
        Bitmap srcBitmap = ((BitmapDrawable) srcDrawable).getBitmap();
        int length = resources.getInteger(R.integer.ai_opponent_picture_length);
        // The source is scaled to a square with filtering, so a picture that is not square is
        // stretched to fit.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, length, length, true);
        return new BitmapDrawable(resources, scaledBitmap);
    }

    public static Drawable getDefaultPlayerPicture(Resources resources) {
        // creating bitmap with the desired dimensions
        Drawable srcDrawable = resources.getDrawable(R.drawable.as_adb);
        Bitmap srcBitmap = ((BitmapDrawable) srcDrawable).getBitmap();
        int length = resources.getInteger(R.integer.ai_opponent_picture_length);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, length, length, true);
        return new BitmapDrawable(resources, scaledBitmap);
    }

    public static Drawable loadPictureFromUri(Context context, Uri pictureUri) {
        Resources resources = context.getResources();
        Drawable result;
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream inputStream = resolver.openInputStream(pictureUri);
            // If the stream cannot be decoded, the result is null and the cast below throws; the
            // catch then returns the default picture.
            Drawable drawable = Drawable.createFromStream(inputStream, pictureUri.toString());
            inputStream.close();
            Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();

            // Height over width: a 400-wide by 300-high picture gives 0.75, and with a length of
            // 100 the scaled size is round(100 / 0.75) = 133 wide and 100 high.
            double aspectRatio = ((double) srcBitmap.getHeight()) / srcBitmap.getWidth();
            int length = resources.getInteger(R.integer.ai_opponent_picture_length);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    (int) Math.round(length / aspectRatio), length, true);
            // createScaledBitmap can return the source itself when the size does not change, so
            // the source is recycled only when a separate copy was made.
            if (scaledBitmap != srcBitmap) {
                // scaledBitmap is a scaled copy of this one
                srcBitmap.recycle();
            }
            result = new BitmapDrawable(resources, scaledBitmap);
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri, a picture that cannot be decoded or one that
            // is not a bitmap, ends here.
            result = getDefaultPlayerPicture(resources);
        }
        return result;
    }

    /**
     * When humanEnded is true, the message is worded for the player who made the ending; otherwise
     * it is worded for the other side. The three draw claims and TIME_EXPIRED use one message
     * either way, and any other ending throws IllegalArgumentException.
     */
    public static int getGameEndMessageResId(GameEnding gameEnding, boolean humanEnded) {
        int messageResId;
        switch (gameEnding) {
            case CHECKMATE:
                messageResId = humanEnded ? R.string.ip_game_over_checkmate : R.string
                        .ip_opponent_checkmated;
                break;
            case STALEMATE:
                messageResId = humanEnded ? R.string.ip_game_over_stalemate : R.string
                        .ip_opponent_stalemated;
                break;
            case RESIGNATION:
                messageResId = humanEnded ? R.string.ip_you_resigned : R.string
                        .ip_opponent_resigned;
                break;
            case DRAW_AGREEMENT:
                messageResId = humanEnded ? R.string.ip_you_accepted_draw : R.string
                        .ip_opponent_accepted_draw;
                break;
            case DRAW_THREEFOLD_REPETITION:
                messageResId = R.string.ip_game_over_draw_threefold;
                break;
            case DRAW_50_MOVES_RULE:
                messageResId = R.string.ip_game_over_draw_50_moves;
                break;
            case DRAW_INSUFFICIENT_MATERIAL:
                messageResId = R.string.ip_game_over_draw_insufficient_material;
                break;
            case TIME_EXPIRED:
                messageResId = R.string.ip_game_over_time_expired;
                break;
            case TIME_WIN_CLAIMED:
                // The claimer is told of a win on time, and the other player of a loss on time.
                messageResId = humanEnded ? R.string.ip_game_over_time_win_claimed : R
                        .string.ip_game_over_time_loss;
                break;
            default:
                throw new IllegalArgumentException("Unsupported gameEnd " + gameEnding);
        }
        return messageResId;
    }

    public static String getPlayerTitle(Context context) {
        // For a stored name "Player" and a rating of 1200, this gives "Player (1200)".
        return AppPreferences.getHumanPlayerName(context) + " (" + AppPreferences.getRating
                (context) + ")";
    }
}
