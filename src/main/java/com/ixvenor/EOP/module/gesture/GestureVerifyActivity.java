/*
 * Locks the app behind a saved gesture by building a GestureContentView with the code stored under
 * "GestureCode". A correct gesture sets CommConstants.isGestureOK and finishes the screen. A wrong
 * gesture shows a shaking error tip and clears the drawn line after a delay. Back only sends the
 * task to the background.
 */
package com.ixvenor.EOP.module.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.ixvenor.EOP.view.gesture.GestureContentView;
import com.ixvenor.EOP.view.gesture.GestureDrawline;
import com.sunac.EOP.R;

/**
 * 手势验证：画对已保存的手势后才回到应用
 *
 */
public class GestureVerifyActivity extends Activity {

	/** 验证手势 */
	public static final int GestureTypeVerify = 1;

	private TextView mTextTip;

	private GestureContentView mGestureContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		setUpViews();
	}

	private void setUpViews() {
		((TextView) findViewById(R.id.common_top_title)).setText(getString(R.string.verify_gesture_code));
		// The left icon is hidden so the top bar offers no way out besides a correct gesture.
		findViewById(R.id.common_top_img_left).setVisibility(View.INVISIBLE);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		FrameLayout gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		// Passes the stored code for comparison. onGestureCodeInput is left empty, so only the
		// success and fail callbacks act.
		mGestureContentView = new GestureContentView(this, true, MFSPHelper.getString("GestureCode"),
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						// Clears the line at once (0 ms) because the screen finishes right after.
						// The global flag is what tells the rest of the app that verification
						// passed.
						mGestureContentView.clearDrawlineState(0L);
						CommConstants.isGestureOK = true;
						finish();
					}

					@Override
					public void checkedFail() {
						// Leaves the wrong path on screen for 1300 ms so the user sees it before
						// it is cleared.
						mGestureContentView.clearDrawlineState(1300L);
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setTextColor(getResources().getColor(R.color.gesture_line_error));
						mTextTip.setText(getString(R.string.verify_gesture_code_error));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
					}
				});
		// Places the gesture view inside the container from the layout.
		mGestureContentView.setParentView(gestureContainer);
	}

	@Override
	public void onBackPressed() {
		// 未验证不能回到应用
		moveTaskToBack(true);
	}
}
