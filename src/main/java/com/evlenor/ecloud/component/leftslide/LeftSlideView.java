/*
 * Swipe-to-reveal row: a frame holding one item view built from the main and slide layouts named
 * in XML attributes. Interception claims horizontal moves, onTouchEvent scrolls the item with the
 * finger, and on release expand or reset is chosen from distance and velocity against the state
 * saved at the last down. mX and mY hold the previous event position for per-event deltas, while
 * mInterceptX and mInterceptY hold the last position seen by interception.
 */
package com.evlenor.ecloud.component.leftslide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.evlenor.ecloud.R;

public class LeftSlideView extends FrameLayout {

	private final int EXPANDED = 1;
	private final int ORIGINAL = 0;
	private final double SCALE = 1.0 / 3;
	private final int SPEED_THRESHOLD = 750;

	private int mItemState = ORIGINAL;

	private float mX, mY;
	private float mInterceptX, mInterceptY;
	private OnLeftSlideListener mListener;
	private VelocityTracker mVelocityTracker;

	private LeftSildeItemView mItemView;

	public LeftSlideView(Context context) {
		this(context, null);
	}

	public <T extends View> T findChildViewById(int id) {
		return mItemView.findChildViewById(id);
	}

	public boolean setOnClickListener(int id, OnClickListener listener) {
		return mItemView.setOnClickListener(id, listener);
	}

	public LeftSlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Being clickable makes the frame's own onTouchEvent consume the down, so move and up
		// events keep arriving here.
		this.setClickable(true);
		mItemView = new LeftSildeItemView(context);
		mVelocityTracker = VelocityTracker.obtain();

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		mItemView.setLayoutParams(lp);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeftSlideView);
		int mainRes = ta.getResourceId(R.styleable.LeftSlideView_main, -1);
		int slideRes = ta.getResourceId(R.styleable.LeftSlideView_slide, -1);
		ta.recycle();

		// Both attributes default to -1, so a missing attribute leaves that layout uninitialised.
		if (mainRes > -1) {
			mItemView.initMainLayout(mainRes);
		}
		if (slideRes > -1) {
			mItemView.initSlideLayout(slideRes);
		}

		addView(mItemView, lp);
	}

	/**
	 * 按下时停止正在进行的滑动动画并记录当前状态，水平滑动时拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean intercept = false;
		int action = event.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 手指按下，先行判断是否有正在滑动状态动画，如果有直接停止
				if (!mItemView.getScroller().isFinished()) {
					mItemView.getScroller().abortAnimation();
					// Intercepting a down during an animation takes the gesture from the children,
					// so the touch that stops the slide is not delivered as a child click.
					intercept = true;
				}
				// 重置当前状态
				if (!intercept) {
					int scrollX = mItemView.getScrollX();
					// The state comes from the resting offset: 0 means closed, any other offset
					// means expanded.
					if (scrollX == 0) {
						mItemState = ORIGINAL;
					} else {
						mItemState = EXPANDED;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 确定是否是合理的滑动（水平滑动）
				float deltaY = (y - mInterceptY);
				float deltaX = (x - mInterceptX);
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					intercept = true;
				}
				break;
		}

		mX = x;
		mY = y;
		mInterceptX = event.getX();
		mInterceptY = event.getY();

		return intercept;
	}

	/**
	 * 跟随手指滑动，抬起时根据滑动距离与速度决定展开或复原
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		mVelocityTracker.addMovement(event);
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int moveDistanceX = (int) (x - mX);
				int moveDistanceY = (int) (y - mY);

				// Moves within 20 px horizontally of the last intercepted position are ignored,
				// giving a dead zone before dragging starts.
				if (Math.abs(x - mInterceptX) < 20) {
					break;
				}

				int scrollX = mItemView.getScrollX();
				// Keeps scrollX within 0 to the slide width. With scrollX 100, width 200 and a 150
				// px move left (-150), 250 exceeds 200, so the move becomes -100 and scrollX ends
				// at 200.
				if (scrollX - moveDistanceX < 0) {
					moveDistanceX = scrollX;
				}
				if (scrollX - moveDistanceX > mItemView.getSlideWidth()) {
					moveDistanceX = scrollX - mItemView.getSlideWidth();
				}

				mItemView.scrollBy(-moveDistanceX, 0);
				break;
			case MotionEvent.ACTION_UP:
				int scrX = mItemView.getScrollX();
				// Velocity is in pixels per 500 ms, so the 750 threshold means 750 px per half
				// second; a negative value means leftward.
				mVelocityTracker.computeCurrentVelocity(500);
				float velocityX = mVelocityTracker.getXVelocity();
				// With a slide width of 300, a closed row expands if released past 100 or flung
				// left fast, and an expanded row resets if released below 200 or flung right fast.
				switch (mItemState) {
					case ORIGINAL:
						// 未超过1/3， 速度不满足，原位置
						if (scrX > (mItemView.getSlideWidth() * SCALE)
							|| velocityX < -SPEED_THRESHOLD) {
							this.expand();
						} else {
							this.reset();
						}
						break;
					case EXPANDED:
						// 超过2/3， 速度不满足，展开位置
						if (scrX < (mItemView.getSlideWidth() * (1 - SCALE))
							|| velocityX > SPEED_THRESHOLD ) {
							this.reset();
						} else {
							this.expand();
						}
						break;
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				this.reset();
				break;
		}
		mX = x;
		mY = y;
		return super.onTouchEvent(event);
	}

	/**
	 * 展开动画
	 */
	public void expand() {
		// Scrolls by the slide width minus the current offset, carrying the offset to the full
		// slide width; the listener is called as soon as the scroll is requested.
		mItemView.smoothScrollBy(-(mItemView.getScrollX() - mItemView.getSlideWidth()), 0);
		if (mListener != null) {
			mListener.onExpanded();
		}
	}

	/**
	 * 重置动画
	 */
	public void reset() {

		// Scrolls back by the current offset, returning it to 0.
		mItemView.smoothScrollBy(-mItemView.getScrollX(), 0);
		if (mListener != null) {
			mListener.onReset();
		}
	}

	public interface OnLeftSlideListener {

		void onReset();

		void onExpanded();

	}

	public void setOnLeftSlideListener(OnLeftSlideListener listener) {
		this.mListener = listener;
	}

}
