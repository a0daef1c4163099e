/*
 * Records a short video or lets the user pick an existing one, then returns its path to the caller
 * as the 'videopath' result extra. Holding the shoot button records into the path from the
 * 'videosFilePath' extra. Releasing it either ends the recording and shows the cancel and send
 * controls, or discards a clip that is too short. Message 1 on the handler field is the one place
 * that stops recording and swaps the controls; both the recorder's finish callback and the
 * touch-up path send it. isFinish is cleared when state is saved, set again on resume, and gates
 * sending, result delivery and back navigation.
 */
package com.evlenor.ecloud.im.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.NotifyUtil;

import java.io.File;

public class VideoActivity extends BaseActivity {
    /**
     * Request code for the video list picker, checked in onActivityResult.
     */
    protected static final int REPLY = 0;
    private MovieRecorderView mRecorderView;
    private String videopath = "";
    /**
     * False between onSaveInstanceState and the next onResume. While it is false, back presses and
     * finishActivity do nothing, and sendOnclick skips the size lookup.
     */
    private boolean isFinish = true;
    public static final String TAG = "VideoActivity";
    private Button mPostive, mCancel;
    private ImageView video_back_view;
    private float downY;
    private Context mContext;
    private ImageView mShootIv;
    private Handler mHandler;
    private int screenWidth;
    private boolean isplayering = false;
    private String videoFilePath = "";
    private TextView tvCancel, tvSend;

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Landscape and portrait use different layouts. Only the landscape layout gets a
        // back-image listener here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.chat_video_item_land);
            video_back_view = (ImageView) findViewById(R.id.video_back_view);
            video_back_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.chat_video_item);
        }
        videoFilePath = getIntent().getStringExtra("videosFilePath");
        mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSend = (TextView) findViewById(R.id.tv_send);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mHandler = new Handler();
        screenWidth = dm.heightPixels;
        mShootIv = (ImageView) findViewById(R.id.shoot_iv);
        mShootIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing down starts recording. If the recorder reports that it finished on its
                // own, message 1 shows the send controls.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRecorderView.record(VideoActivity.this,
                            new MovieRecorderView.OnRecordFinishListener() {
                                @Override
                                public void onRecordFinish() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, videoFilePath);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断是否录制结束

                    if (new File(mRecorderView.getVecordFile()).exists()) {
                        // A clip whose recorder time count is over 2 is kept by posting message 1.
                        // A shorter clip, for example with a count of 1, is deleted, recording
                        // stops and a 'too short' toast is shown. Nothing happens on touch-up if
                        // the record file does not exist.
                        if (mRecorderView.getTimeCount() > 2) {// 限制时
                            handler.sendEmptyMessage(1);
                        } else {
                            if (mRecorderView.getVecordFile() != null) {
                                new File(mRecorderView.getVecordFile()).delete();
                            }
                            mRecorderView.stop();
                            Toast toast_short = Toast.makeText(
                                    ECloudApp.getInstance(), "视频录制时间太短！",
                                    Toast.LENGTH_SHORT);
                            toast_short.setGravity(Gravity.BOTTOM
                                    | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast_short.show();
                            return true;
                        }
                    }
                }

                // Returning true consumes the gesture, so this listener also receives the
                // ACTION_UP that follows ACTION_DOWN.
                return true;
            }

        });
        mCancel = (Button) findViewById(R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Discards any current clip before opening the picker, so no recorded file is left
                // behind when an existing video is chosen.
                if (mRecorderView.getVecordFile() != null) {
                    new File(mRecorderView.getVecordFile()).delete();
                    mRecorderView.stop();
                }
                Intent in = new Intent(VideoActivity.this,
                        VideoInfoListActivity.class);
                startActivityForResult(in, REPLY);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the recorder preview each time the activity returns to the foreground, and
        // allows finishing again.
        mRecorderView.onResum();
        isFinish = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isFinish = false;
        // Stops recording when state is saved, so the recorder is not left running in the
        // background.
        mRecorderView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        isplayering = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes the current clip, stops the recorder and brings back the shoot button, hiding cancel
     * and send.
     */
    public void cancelOnclick(View view) {
        if (mRecorderView.getVecordFile() != null) {
            new File(mRecorderView.getVecordFile()).delete();
            mRecorderView.stop();
        }
        mShootIv.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        tvSend.setVisibility(View.GONE);
    }

    /**
     * Shows the file size in a confirm dialog before sending, and confirming calls finishActivity.
     * If the size lookup throws, the size stays 0 and is formatted from that value.
     */
    public void sendOnclick(View view) {
        String videoSize = "";
        if (isFinish) {
            mRecorderView.stop();
            long size = 0;
            try {
                size = FileHelper.getFileSize(new File(mRecorderView.getVecordFile()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoSize = FileHelper.getFormatSize(size);
        }
        NotifyUtil.getInstance(VideoActivity.this).showConfirmDialog(
                "视频压缩后大小为" + videoSize + "，确定要发送吗？", "取消", "确定", null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NotifyUtil.getInstance(mContext).dismissDialog();
                        finishActivity();
                    }
                });
    }

    /**
     * Returns the recorded file path as 'videopath' with RESULT_OK. Does nothing while isFinish is
     * false.
     */
    private void finishActivity() {
        if (isFinish) {
            mRecorderView.stop();
            videopath = mRecorderView.getVecordFile();
            Intent intent = new Intent();
            intent.putExtra("videopath", videopath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A picked video's 'paths' extra is passed straight through as 'videopath'. Any other
        // result code, such as a cancelled picker, restarts the preview so the user can record
        // again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {// 选择不同的视频
                case REPLY:// 从视频列表选择
                    mRecorderView.stop();
                    String paths = intent.getStringExtra("paths");
                    Intent _intent = new Intent();
                    _intent.putExtra("videopath", paths);
                    setResult(RESULT_OK, _intent);
                    finish();
                    break;
            }
        } else {
            mRecorderView.rePreview();
        }
    }

    public interface OnShootCompletionListener {
        void OnShootSuccess(String path, int second);

        void OnShootFailure();
    }

    @Override
    public void onBackPressed() {
        if (isFinish) {
            finish();
        }
    }

    /**
     * Message 1 stops recording and swaps the shoot button for cancel and send. Other message
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mRecorderView.stopRecord();
                mShootIv.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                tvSend.setVisibility(View.VISIBLE);
            }
        }
    };
}
