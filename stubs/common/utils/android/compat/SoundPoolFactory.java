/*
 * Stand-in for a small outside helper library (no registry serves it): builds a SoundPool for game
 * sounds on any Android version.
 */
package common.utils.android.compat;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public final class SoundPoolFactory {

    /**
     * @param maxStreams the number of sounds that may play at once
     */
    @SuppressWarnings("deprecation")
    public static SoundPool create(int maxStreams) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes).build();
    }

    private SoundPoolFactory() {
    }
}
