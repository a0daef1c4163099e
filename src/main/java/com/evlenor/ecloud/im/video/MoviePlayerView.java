/*
 * Plays one video file through a MediaPlayer that is tied to this view's surface lifecycle. play
 * only stores the path and the completion listener, and preparing and starting happen in
 * surfaceCreated, so the path must be set before the surface is created for playback to begin.
 * Destroying the surface stops and releases the player if it is playing. stop and release both
 * drop the player, so the next surface creation builds a new one.
 */
package com.evlenor.ecloud.im.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * This class represents... MoviePlayer
 */
public class MoviePlayerView extends SurfaceView {
    /**
     * MediaPlayer
     */
    private MediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String videoPath = "";

    /**
     * Create <code>MoviePlayerView</code> instance
     * 
     * @param context
     */
    public MoviePlayerView(Context context) {
        this(context, null);
    }

    /**
     * Create <code>MoviePlayerView</code> instance
     * 
     * @param context
     * @param attrs
     */
    public MoviePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create <code>MoviePlayerView</code> instance.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MoviePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        // Sets the push-buffer surface type so MediaPlayer can render frames into the surface;
        // newer platform versions set this automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Set the movie to play and the completion listener.
     * 
     * @param fileName
     *            movie file path
     */
    public void play(String fileName,
            final OnPlayCompletionListener completionListener) {

        videoPath = fileName;
        // Creates a player only if none exists. An existing player is kept and just receives the
        // new completion listener.
        while (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener may be null, in which case completion is ignored.
                if (completionListener != null)
                    completionListener.onPlayCompletion();
            }
        });

    }

    /**
     * Stop movie
     */
    public void stop() {
        // Stops, releases and nulls the player so later calls find no player. release does the
        // same without calling stop first.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Release player
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * SurfaceHolder callback
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Reuses an existing player after reset, which returns it to the idle state so
            // setDataSource can be called again.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                mPlayer.reset();
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDisplay(mSurfaceHolder);
            // prepare runs synchronously on the calling thread. Any failure, such as an unreadable
            // path, is only printed.
            try {
                mPlayer.setDataSource(videoPath);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only a player that is currently playing is stopped and released here. A paused or
            // finished player is kept and is reset on the next surfaceCreated.
            if (mPlayer != null && mPlayer.isPlaying()) {
                stop();
            }
        }

    };

    /**
     * <code>OnPlayCompletionListener</code>
     */
    public interface OnPlayCompletionListener {
        /**
         * play finished...
         */
        void onPlayCompletion();
    }

}
