/*
 * Plays a broadcast's audio attachment from a local file path on one shared MediaPlayer, and
 * reports completion or failure through a VoiceCallback. play stops any current sound, resets the
 * player, loads the file by descriptor, prepares it synchronously and starts it. isPlaying and
 * contentMode together record what is playing, and isPlaySelf uses them to match a model. The
 * completion and error listeners clear isPlaying. A callback must be set before playing, because
 * every outcome path calls it directly.
 */
package com.evlenor.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.evlenor.ecloud.model.BroadcastContentModel;

import java.io.File;
import java.io.FileInputStream;

public class BroadcastVoicePlayer {

	private MediaPlayer mMediaPlayer = null;

	private VoiceCallback voiceCallback = null;

	private BroadcastContentModel contentMode;

	private boolean isPlaying;

	/**
	 * The holder class creates the single instance on the first getInstance call, using class
	 * initialisation.
	 */
	private static class VoicePlayerHolder {
		private static final BroadcastVoicePlayer INSTANCE = new BroadcastVoicePlayer();
	}

	private BroadcastVoicePlayer() {
		mMediaPlayer = new MediaPlayer();
		// Field initialisers run before this body, so both listener fields are already set when
		// they are attached here.
		mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
		mMediaPlayer.setOnErrorListener(audioPlayError);
	}

	public static synchronized BroadcastVoicePlayer getInstance() {
		return VoicePlayerHolder.INSTANCE;
	}
	
	public void setVoiceCallback(VoiceCallback callbacl){
		this.voiceCallback = callbacl;
	}

	public void play(BroadcastContentModel contentMode) {
		if(isPlaying){
			stop();
		}
		FileInputStream fis = null;
		try {
			// The flag is raised before any step that can throw, so the catch can lower it again.
			isPlaying = true;
			this.contentMode = contentMode;
			mMediaPlayer.reset();
			File file = new File(contentMode.getAttachment());			
			fis = new FileInputStream(file);			
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// The player keeps reading through the descriptor, so the stream can be closed once
			// playback has started.
			fis.close();
		} catch (Exception e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
			mMediaPlayer.reset();
			isPlaying = false;
			Log.e("VoicePlayer", "播放音频文件出错", e);
			// contentMode is assigned before any step that can throw, so the callback receives the
			// model that failed.
			voiceCallback.onPlayError(this.contentMode);
		}
	}

	public void stop() {
		if (isPlaying) {
			try {
				// The flag is cleared before stop, so the player counts as idle even if stop
				// throws IllegalStateException.
				isPlaying = false;
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaySelf(BroadcastContentModel contentMode){
		// contentMode is set right after isPlaying becomes true, so it is non-null whenever this
		// check reaches equals.
		if(isPlaying&&this.contentMode.equals(contentMode)){
			return true;
		}
		return false;
	}
	
	public boolean isPlaying(){
		return isPlaying;
	}

	private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			voiceCallback.onPlayCompletion(contentMode);
			isPlaying = false;
		}
	};

	private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mMediaPlayer.reset();
			voiceCallback.onPlayError(contentMode);
			isPlaying = false;
			return false;
		}
	};

	public interface VoiceCallback {
		void onPlayCompletion(BroadcastContentModel contentModel);

		void onPlayError(BroadcastContentModel contentMode);
	}

}
