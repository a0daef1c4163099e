/*
 * Plays chat voice attachments one at a time on one MediaPlayer, which is created with the
 * singleton. play stops any current voice, resets the player, prepares the attachment file
 * synchronously and starts it. isPlaying and contentMode track the current voice. The completion
 * and error listeners clear isPlaying and report contentMode to the single registered
 * VoiceCallback, which play's own failure path also uses.
 */
package com.evlenor.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.evlenor.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileInputStream;

/**
 * 聊天语音播放：全局一个播放器，同一时间只播放一条语音，播放结束或出错时通知当前的回调
 */
public class VoicePlayer {

	private MediaPlayer mMediaPlayer = null;

	private VoiceCallback voiceCallback = null;

	private ChatContentModel contentMode;

	private boolean isPlaying;

	/**
	 * The holder class creates the instance only when getInstance first touches it, and class
	 * initialization runs that once.
	 */
	private static class VoicePlayerHolder {
		private static final VoicePlayer INSTANCE = new VoicePlayer();
	}

	private VoicePlayer() {
		// Field initializers, including the listener fields declared below, run before this
		// constructor body, so the listeners set here are not null.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
		mMediaPlayer.setOnErrorListener(audioPlayError);
	}

	public static synchronized VoicePlayer getInstance() {
		return VoicePlayerHolder.INSTANCE;
	}

	public void setVoiceCallback(VoiceCallback callback) {
		this.voiceCallback = callback;
	}

	public void play(ChatContentModel contentMode) {
		// Stopping first brings the player to the stopped state before reset; the interrupted
		// voice gets no completion callback.
		if (isPlaying) {
			stop();
		}
		this.contentMode = contentMode;
		try {
			isPlaying = true;
			mMediaPlayer.reset();
			// getAttachment must be a local file path; a missing file throws here and goes to the
			// error path below.
			FileInputStream fis = new FileInputStream(new File(contentMode.getAttachment()));
			try {
				mMediaPlayer.setDataSource(fis.getFD());
				mMediaPlayer.prepare();
			} finally {
				// The descriptor may be closed once setDataSource returns, and prepare has already
				// run by then.
				fis.close();
			}
			mMediaPlayer.start();
		} catch (Exception e) {
			mMediaPlayer.reset();
			isPlaying = false;
			Log.e("VoicePlayer", "播放音频文件出错", e);
			if (voiceCallback != null) {
				voiceCallback.onPlayError(this.contentMode);
			}
		}
	}

	public void stop() {
		if (isPlaying) {
			try {
				isPlaying = false;
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaySelf(ChatContentModel contentMode) {
		// Compares with equals, so the answer depends on how ChatContentModel defines equality.
		return isPlaying && this.contentMode != null && this.contentMode.equals(contentMode);
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			isPlaying = false;
			if (voiceCallback != null) {
				voiceCallback.onPlayCompletion(contentMode);
			}
		}
	};

	private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mMediaPlayer.reset();
			isPlaying = false;
			if (voiceCallback != null) {
				voiceCallback.onPlayError(contentMode);
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	public interface VoiceCallback {
		void onPlayCompletion(ChatContentModel contentModel);

		void onPlayError(ChatContentModel contentModel);
	}
}
