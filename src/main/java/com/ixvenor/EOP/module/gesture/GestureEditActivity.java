/*
 * Lets the user set a gesture unlock pattern by drawing it twice, and saves it only when both
 * drawings match. The callback of a GestureContentView drives a two-step state kept in
 * mIsFirstInput and mFirstPassword. The first drawing must pass the length check and is
 * remembered, and the second is compared with it. On a match the pattern and login password are
 * written through MFSPHelper, CommConstants.isGestureOK is set and the screen closes. onResume
 * separately restarts the app or sends the user to gesture verification.
 */
package com.ixvenor.EOP.module.gesture;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.view.gesture.GestureContentView;
import com.ixvenor.EOP.view.gesture.GestureDrawline;
import com.ixvenor.EOP.view.gesture.LockIndicator;
import com.sunac.EOP.R;
import com.tencent.android.tpush.XGPushManager;

/**
 * 手势编辑
 *
 */
public class GestureEditActivity extends Activity {
	
	private RelativeLayout topLayout;
	private ImageView back;
	private TextView title;
	private TextView topRight;

	private boolean mIsFirstInput = true;

	private String mFirstPassword = null;

	private GestureContentView mGestureContentView;

	private TextView mTextTip;

	private FrameLayout mGestureContainer;

	private LockIndicator mLockIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);

		setUpViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the app is not marked running it restarts and skips the rest, including the push
		// callback.
		if (CommConstants.IS_RUNNING == false) {
			EOPApplication.restartApp(getApplicationContext());
		} else {
			try {
				NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancelAll();// 清理通知
				String code = MFSPHelper.getString("GestureCode");
				long time = MFSPHelper.getLong("currentTime");
				if (StringUtils.notEmpty(code)) {
					// Example: if currentTime was stored 8000 ms ago, elapsed is 8000 > 5000, so
					// with a saved code and isGestureOK false the verify screen opens over this
					// one.
					long elapsed = System.currentTimeMillis() - time;
					if (elapsed > 5000 && CommConstants.isGestureOK == false) {
						startActivity(new Intent(this, GestureVerifyActivity.class).putExtra("type", GestureVerifyActivity.GestureTypeVerify));
					}
				}
				XGPushManager.onActivityStarted(this);

			} catch (Exception e) {
				// Any exception is only printed, so a failure skips later steps such as
				// XGPushManager.onActivityStarted.
				e.printStackTrace();
			}
		}
	}

	private void setUpViews() {

		topLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
		back = (ImageView) findViewById(R.id.common_top_img_left);
		title = (TextView) findViewById(R.id.common_top_title);
		topRight = (TextView) findViewById(R.id.common_top_img_right);
		
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		
		title.setText(getString(R.string.setup_gesture_code));
		topRight.setText(getString(R.string.reset));
		topLayout.setBackgroundColor(Color.TRANSPARENT);

		// 初始化一个显示各个点的viewGroup
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Hidden until the first mismatch; pressing it returns to the first step and clears the
		// indicator, leaving mFirstPassword to be overwritten by the next valid first drawing.
		topRight.setVisibility(View.GONE);
		topRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsFirstInput = true;
				updateCodeList("");
				mTextTip.setTextColor(getResources().getColor(R.color.white));
				mTextTip.setText(getString(R.string.setup_gesture_pattern));
			}
		});

		// 初始化密码界面
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// The length check applies only to the first drawing; a short second drawing
				// simply fails the equals test. Example: "123" first is rejected, "1234" is kept,
				// then "1243" is a mismatch.
				if (!isInputPassValidate(inputCode) && mIsFirstInput) {
					mTextTip.setTextColor(getResources().getColor(R.color.gesture_line_error));
					mTextTip.setText(getString(R.string.setup_gesture_pattern_4_limit));
					mGestureContentView.clearDrawlineState(0L);
				} else if (mIsFirstInput) {
					mFirstPassword = inputCode;
					updateCodeList(inputCode);
					mGestureContentView.clearDrawlineState(0L);
					mTextTip.setTextColor(getResources().getColor(R.color.white));
					mTextTip.setText(getString(R.string.setup_gesture_pattern_again));
					mIsFirstInput = false;
				} else {
					if (inputCode.equals(mFirstPassword)) {
						mTextTip.setVisibility(View.INVISIBLE);
						Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						mGestureContentView.clearDrawlineState(0L);
						// 保存手势密码
						MFSPHelper.setString("GestureCode", mFirstPassword);
						// Saves the current login password beside the gesture code; setting
						// isGestureOK keeps onResume from opening verification.
						MFSPHelper.setString("password", CommConstants.loginConfig.getPassword());
						CommConstants.isGestureOK = true;
						finish();
					} else {
						// On mismatch the tip turns red and shakes, the drawing clears with 1300L
						// where other branches pass 0L, and the reset button is shown.
						mTextTip.setTextColor(getResources().getColor(R.color.gesture_line_error));
						mTextTip.setText(getString(R.string.setup_gesture_pattern_again_error));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
						mGestureContentView.clearDrawlineState(1300L);
						topRight.setVisibility(View.VISIBLE);
					}
					mIsFirstInput = false;
				}
			}

			@Override
			public void checkedSuccess() {

			}

			@Override
			public void checkedFail() {

			}

		});
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}

	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		mLockIndicator.setPath(inputCode);
	}


	// 检查用户输入手势密码
	private boolean isInputPassValidate(String inputPassword) {
		// TextUtils.isEmpty treats null as empty, so null, "" and any code under 4 characters
		// fail, while "1234" passes.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

}
