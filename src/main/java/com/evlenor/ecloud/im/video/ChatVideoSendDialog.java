/*
 * Shows a full-screen, title-less preview of a recorded video before sending, playing the path
 * from the 'video' extra. The screen closes on cancel, on send or on any touch. Only send_click
 * returns RESULT_OK, so the caller can tell a confirmed send from a dismissal.
 */
package com.evlenor.ecloud.im.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evlenor.ecloud.R;

public class ChatVideoSendDialog extends Activity {
	private VideoView videoPreview;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendvid_dialog);
		videoPreview = (VideoView) findViewById(R.id.videoPreview);
		imagePath = getIntent().getStringExtra("video");
		showVideo();
	}

	private void showVideo() {
		MediaController localMediaController = new MediaController(this);
		// Attaches the controller but hides it, so playback shows no visible controls.
		localMediaController.setVisibility(View.INVISIBLE);
		localMediaController.setAnchorView(videoPreview);
		videoPreview.setMediaController(localMediaController);
		videoPreview.setVideoPath(imagePath);
		videoPreview.start();
	}

	/**
	 * Any touch that reaches the activity stops playback and closes it without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
		return true;
	}

	public void cancel_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
	}

	public void send_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		setResult(RESULT_OK);
		finish();

	}
}
