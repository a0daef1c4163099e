/*
 * Plays one local video file onto this TextureView's surface. setDataSource builds a fresh
 * MediaPlayer and prepares it asynchronously. A play call before preparation only sets
 * mPlayWhenReady, and onPrepared then starts playback. The surface can arrive before or after the
 * player, so whichever comes second attaches it. The player is released when a new source is set,
 * when the surface is destroyed, or when the view is detached.
 */
package com.evlenor.ecloud.im.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在 TextureView 上播放本地视频（可放在列表行里）：设置文件后 play 开始播放，结束时通知监听者
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
	private static final String TAG = "TextureVideoView";

	private MediaPlayer mMediaPlayer;
	private String mPath;
	private Surface mSurface;
	private boolean mLooping;
	private boolean mPrepared;
	/**
	 * Records a play request made before preparation finished. pause, stop and release clear it.
	 */
	private boolean mPlayWhenReady;
	private MediaPlayerListener mListener;

	public interface MediaPlayerListener {
		void onVideoPrepared();

		void onVideoEnd();
	}

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		mListener = listener;
	}

	public void setDataSource(String path) {
		// Releasing first drops the old player and resets the prepared and play flags before the
		// new source is loaded.
		release();
		mPath = path;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.setLooping(mLooping);
				if (mListener != null) {
					mListener.onVideoPrepared();
				}
				if (mPlayWhenReady) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A looping player never reports an end to the listener.
				if (!mLooping && mListener != null) {
					mListener.onVideoEnd();
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			if (mSurface != null) {
				mMediaPlayer.setSurface(mSurface);
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// After a failure the player never becomes prepared, so play and pause start or pause
			// nothing.
			Log.e(TAG, "视频文件不能播放: " + path, e);
		}
	}

	public void play() {
		if (mMediaPlayer == null) {
			return;
		}
		mPlayWhenReady = true;
		// Before preparation this only records the request. The isPlaying check stops a second
		// start on a player that is already running.
		if (mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mPlayWhenReady = false;
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		mPlayWhenReady = false;
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.stop();
			mPrepared = false;
			// After stop the player must be prepared again before it can start. prepareAsync does
			// that, and a later play begins once onPrepared fires.
			mMediaPlayer.prepareAsync();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mPlayWhenReady = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets TextureView release the SurfaceTexture, since the Surface built on
		// it has just been released here.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching also releases the player, even when the surface outlives the view.
		release();
	}
}
