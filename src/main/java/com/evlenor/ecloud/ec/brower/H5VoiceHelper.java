/*
 * Plays one audio file at a time through a single MediaPlayer held by a lazily built singleton.
 * Each play stops any sound still marked as playing, resets the player, loads the file by
 * descriptor, prepares it on the calling thread and starts it. The isPlaying flag is the shared
 * state: play sets it, and stop, completion, an error or a failed load clear it.
 */
package com.evlenor.ecloud.ec.brower;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class H5VoiceHelper {

    private MediaPlayer mMediaPlayer = null;
    private boolean isPlaying;
    private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
        }
    };

    private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Reset puts the player back in the idle state so the next play can set a new source;
            // returning false lets the completion listener run as well.
            mMediaPlayer.reset();
            isPlaying = false;
            return false;
        }
    };

    private H5VoiceHelper() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);
    }

    public static synchronized H5VoiceHelper getInstance() {
        return VoicePlayerHolder.INSTANCE;
    }

    /**
     * The instance is built the first time getInstance reads this holder, and class loading makes
     * that happen once.
     */
    private static class VoicePlayerHolder {
        private static final H5VoiceHelper INSTANCE = new H5VoiceHelper();
    }

    public void play(File file) {
        if (isPlaying)
            stop();
        FileInputStream fis = null;
        try {
            isPlaying = true;
            mMediaPlayer.reset();
            fis = new FileInputStream(file);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare(); // might take long! (for buffering, etc)
            mMediaPlayer.start();
            // Closing the stream here is allowed because the player no longer needs the caller's
            // descriptor after setDataSource has returned.
            fis.close();
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            // Any failure while opening, loading or starting leaves the player reset and the flag
            // cleared, ready for the next play.
            mMediaPlayer.reset();
            isPlaying = false;
        }
    }

    public void stop() {
        if (isPlaying) {
            try {
                // The flag is cleared before stop, so it reads as not playing even if stop throws.
                isPlaying = false;
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

}
