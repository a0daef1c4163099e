/*
 * Shows a full-screen countdown, then asks the system camera to write a JPEG into a file under the
 * app's external files directory, and returns that file's absolute path as the "path" extra. Saved
 * state carries the file path and the started flag. A recreated activity therefore waits for the
 * same camera result instead of counting down again.
 */
package com.briroza.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * 定时拍照：倒数 delayTime 秒后打开相机，拍好后把照片路径放在 path 里带回
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_TAKE_PHOTO = 1;

	private File photoFile;
	private CountDownTimer timer;
	private boolean cameraStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView countdown = new TextView(this);
		countdown.setGravity(Gravity.CENTER);
		countdown.setTextSize(48);
		setContentView(countdown);
		// "delayTime" is in seconds, and a missing extra gives 0. A zero-length timer finishes at
		// once, so the camera opens with no countdown.
		int delayTime = getIntent().getIntExtra("delayTime", 0);
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoFile = new File(savedInstanceState.getString("photoPath"));
			cameraStarted = savedInstanceState.getBoolean("cameraStarted");
		} else {
			photoFile = new File(getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + ".jpg");
		}
		timer = new CountDownTimer(delayTime * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds, so 2400 ms left shows 3.
				countdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 相机写入应用的文件要经 FileProvider 的 content 地址
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CameraActivity.this, getPackageName() + ".fileprovider", photoFile));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				// Set once the camera is launched, so a later save records that the timer must not
				// start again.
				cameraStarted = true;
			}
		};
		if (!cameraStarted) {
			timer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// Any other result finishes without setResult, so the caller receives the default
			// canceled result.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent().putExtra("path", photoFile.getAbsolutePath()));
			}
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoFile.getAbsolutePath());
		outState.putBoolean("cameraStarted", cameraStarted);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending countdown so onFinish cannot launch the camera after the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
}
