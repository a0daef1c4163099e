/*
 * Camera preview and short video recorder in one view. The surface callbacks open the camera once
 * the surface exists and free it when the surface goes. record unlocks that camera to a new
 * MediaRecorder, which writes a timestamped mp4. A main-thread tick then counts whole seconds
 * until MAX_TIME stops the recording and notifies the listener. stopRecord only ends the recording
 * and releases the recorder, while stop also releases the camera.
 */
package com.evlenor.ecloud.im.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;

/**
 * 小视频录制控件：预览后置摄像头，按下开始录制到给定目录，最多录制 MAX_TIME 秒后自动结束
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {
	private static final String TAG = "MovieRecorderView";
	/**
	 * Recording limit in seconds as counted by tick: the tenth tick, about ten seconds after
	 * start, stops the recording.
	 */
	private static final int MAX_TIME = 10;

	private final SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mVecordFile;
	private int mTimeCount;
	private boolean isRecording;
	private OnRecordFinishListener mOnRecordFinishListener;
	/**
	 * Handler on the main looper, so tick runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	/**
	 * Reposts itself every second while recording. The isRecording check drops a tick that runs
	 * after the recording has already ended.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!isRecording) {
				return;
			}
			mTimeCount++;
			if (mTimeCount >= MAX_TIME) {
				stopRecord();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 开始录制
	 *
	 * @param context  界面
	 * @param listener 达到最长时间时的回调
	 * @param dirPath  视频保存目录
	 */
	public void record(Context context, OnRecordFinishListener listener, String dirPath) {
		mOnRecordFinishListener = listener;
		mTimeCount = 0;
		// A null dirPath falls back to the app's cache directory.
		File dir = new File(dirPath == null ? context.getCacheDir().getAbsolutePath() : dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp in the name gives each recording its own file.
		mVecordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
		try {
			// Opens the camera here if the surface callback has not opened it or it has been
			// freed.
			if (mCamera == null) {
				initCamera();
			}
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				// The camera must be unlocked before MediaRecorder can take it over.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			// MediaRecorder needs its sources set before the output format, and size, bit rate,
			// encoders and output file after it and before prepare. Setting them in another order
			// throws IllegalStateException.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(640, 480);
			// 1024 * 1024 gives 1048576 bits per second for the video track.
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isRecording = true;
			// The first tick comes one second after start.
			mHandler.postDelayed(tick, 1000);
		} catch (Exception e) {
			Log.e(TAG, "录制视频失败", e);
			// isRecording is set only after start succeeds, so after a failure it stays false and
			// stopRecord will not call stop on a recorder that never started.
			releaseRecord();
		}
	}

	/**
	 * 结束录制，保留已录的文件，摄像头继续预览
	 */
	public void stopRecord() {
		// Removing the pending tick first keeps it from firing after this stop.
		mHandler.removeCallbacks(tick);
		if (isRecording && mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was captured,
				// for example on a stop right after start. It is logged, and the recorder is still
				// released below.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "停止录制失败", e);
			}
		}
		isRecording = false;
		releaseRecord();
	}

	/**
	 * 结束录制并关闭摄像头
	 */
	public void stop() {
		stopRecord();
		freeCamera();
	}

	/**
	 * Reopens the camera only when it is closed and the surface is already valid. Otherwise
	 * surfaceCreated opens it once the surface appears.
	 */
	public void onResum() {
		if (mCamera == null && mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
			initCamera();
		}
	}

	public void rePreview() {
		if (mCamera == null) {
			initCamera();
		} else {
			try {
				mCamera.startPreview();
			} catch (RuntimeException e) {
				Log.e(TAG, "预览失败", e);
			}
		}
	}

	public String getVecordFile() {
		return mVecordFile == null ? null : mVecordFile.getAbsolutePath();
	}

	/**
	 * Whole seconds counted by tick for the current or last recording; record resets it to 0.
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	private void initCamera() {
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				// Rotates the preview output by 90 degrees.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			Log.e(TAG, "打开摄像头失败", e);
			// On failure any half-opened camera is released and mCamera is left null, so record
			// goes on without calling setCamera.
			freeCamera();
		}
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	private void freeCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.release();
			} catch (RuntimeException e) {
				Log.e(TAG, "关闭摄像头失败", e);
			}
			// Cleared even when release threw, so that a later initCamera opens a fresh camera.
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the holder that the callback passed in, then opens the camera on it.
		mSurfaceHolder = holder;
		initCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released with the surface. If the view shows again, surfaceCreated or
		// onResum reopens it.
		freeCamera();
	}
}
