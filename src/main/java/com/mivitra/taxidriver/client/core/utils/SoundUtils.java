/*
 * Starts and stops a looping alert sound and a repeating vibration. The player and the vibrator
 * are kept in static fields, so a later call from any context can stop them. soundRequest and
 * vibrate each stop what is already running before they start, so repeated calls don't stack. The
 * loops run until stopSound or stopVibrate ends them, or until a new start call replaces them.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class SoundUtils {
    /**
     * class for manage sound response
     */

    private static final long[] vibratePattern = {0, 500, 3000};
    private static Vibrator vibrator;
    private static MediaPlayer mediaPlayer = null;

    public static void soundRequest(Context context) {

        AudioManager audiomanage = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The alert is skipped entirely when the music stream volume is zero.
        if (streamVolume > 0) {
            stopSound();
            mediaPlayer = new MediaPlayer();
            try {
                // request.mp3 is read from the app assets through its descriptor's offset and
                // length. The descriptor is closed once the player holds the data source.
                AssetFileDescriptor descriptor = context.getAssets().openFd("request.mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public static void stopSound() {
        // Only a player that is currently playing is stopped and released. The field is then set
        // to null, so the next soundRequest builds a new player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void vibrate(final Context context) {
        /**
         * vibrate mobile unless the ringer is silent
         */
        try {
            stopVibrate();
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audio.getRingerMode();
                // Vibration is skipped only in silent mode; it still runs in vibrate and normal
                // modes.
                if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    // The pattern {0, 500, 3000} means no delay, 500 ms on and 3000 ms off. Repeat
                    // index 0 restarts the pattern until stopVibrate cancels it.
                    vibrator.vibrate(vibratePattern, 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

}
