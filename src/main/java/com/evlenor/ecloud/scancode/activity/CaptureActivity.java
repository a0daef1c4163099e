/*
 * Runs a camera preview and decodes QR codes from its frames off the main thread. onResume starts
 * a decode thread and the camera, then asks for one frame. Each frame goes to the decode thread,
 * and the outcome is posted back to the main thread, which either returns the text or asks for the
 * next frame, so a new frame is requested only after the previous one has been tried. onPause
 * stops the camera and ends the thread, and the decoded flag keeps a result from being delivered
 * twice.
 */
package com.evlenor.ecloud.scancode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.scancode.camera.CameraManager;
import com.evlenor.ecloud.scancode.camera.PlanarYUVLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：取相机预览帧交给 zxing 识别二维码，识别成功后以 result_string 返回结果
 */
public class CaptureActivity extends Activity implements CameraManager.PreviewCallback {

	/**
	 * Extra key under which the decoded text is put in the result Intent; the caller reads it with
	 * getStringExtra.
	 */
	public static final String RESULT_STRING = "result_string";

	private CameraManager cameraManager;
	private SurfaceView previewView;
	/**
	 * The thread and its handler are recreated on each onResume; onPause quits the thread, after
	 * which posts to that handler are not run.
	 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One reader serves every frame; it is configured once in onCreate, then used from the decode
	 * thread and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * decoded is set in handleDecode and checked in onPreviewFrame and handleDecode, so frames
	 * that arrive after a success are ignored.
	 */
	private boolean decoded = false;

	/**
	 * Returns an Intent instead of launching, so the caller picks startActivityForResult and its
	 * own request code.
	 */
	public static Intent start(Context context) {
		return new Intent(context, CaptureActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.capture_preview_view);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The hints limit decoding to QR codes, read the text as UTF-8 and spend more effort on
		// each frame; decodeWithState reuses the hints set here.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		cameraManager = new CameraManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread and handler exist before the camera opens, so a frame delivered right after
		// requestPreviewFrame has somewhere to go.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		try {
			// If the camera cannot be opened, a toast is shown and the activity finishes; the
			// return skips startPreview on a driver that never opened.
			cameraManager.openDriver(previewView.getHolder());
		} catch (IOException e) {
			Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(this);
	}

	@Override
	protected void onPause() {
		// The camera is stopped and closed, then the decode thread is quit and dropped so the next
		// onResume starts a fresh one.
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		super.onPause();
	}

	/**
	 * 每一帧在解码线程中识别，未识别出则继续取下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, final int width, final int height) {
		// A null handler means onResume has not run yet, and decoded means a result is already
		// out; either way the frame is dropped.
		if (decodeHandler == null || decoded) {
			return;
		}
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the decode thread; only the outcome goes back to the main
				// thread, where the result and camera calls happen.
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							handleDecode(text);
						} else if (!isFinishing()) {
							// No code was found, so another frame is requested unless the activity
							// is closing, which keeps the loop going one frame at a time.
							cameraManager.requestPreviewFrame(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		// The whole frame is the luminance source: crop origin 0,0 with the full width and height,
		// so no region is cut out.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
		try {
			// HybridBinarizer turns the grey levels into black and white before the reader looks
			// for a code.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset in finally clears the reader's state after every attempt, success or failure,
			// before the next frame.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		// Guards against a second success delivering twice: finish is not instant, so another
		// queued outcome can still reach this method.
		if (decoded) {
			return;
		}
		decoded = true;
		Intent data = new Intent();
		data.putExtra(RESULT_STRING, text);
		// RESULT_OK with the text under RESULT_STRING, then finish, hands the result to the
		// caller's onActivityResult.
		setResult(RESULT_OK, data);
		finish();
	}
}
