/*
 * An ImageView the user can drag, whose dragged bounds are kept in a static map keyed by the id
 * string, so a later layout pass restores them instead of the parent's. onMeasure caches the view
 * size and the area it may move in. onTouchEvent moves the view once a move passes 10 px, clamps
 * it to that area, stores the bounds, then calls layout. Instances sharing an id, including a null
 * one, share one map entry.
 */
package com.briroza.platform.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvenor.EOP.base.ViewHelper;
import com.briroza.platform.framework.utils.ScreenUtils;
import com.briroza.platform.framework.view.viewpager.SmoothImageView;

import java.util.HashMap;

/**
 * 移动的view
 */
@SuppressLint("AppCompatCustomView")
public class MoveImageView extends ImageView {

	/**
	 * Reset on every ACTION_DOWN and set once a move passes the threshold, so it describes only
	 * the current gesture.
	 */
	private boolean isDrag = false; //记录触摸是否拖动
	private String id;
	private float down_x;
	private float down_y;
	private float move_x;
	private float move_y;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int width;
	private int height;
	private RelativeLayout.LayoutParams lp;
	private int screenWidth;
	private int screenHeight;
	private Context context;
	/**
	 * Static, so entries outlive each view and are shared by every instance; nothing here removes
	 * them.
	 */
	private static HashMap<String, Integer[]> positions = new HashMap<>();

	public MoveImageView(Context context) {
		super(context);
		this.context = context;
	}

	public MoveImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Key into positions, so it must be set before dragging for the position to be restored for
	 * this view.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public boolean isDrag() {
		return isDrag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		screenWidth = ScreenUtils.getScreenWidth(context);
		// Lower limit for dragging: screen height minus the status bar and 52 dp converted to
		// pixels.
		screenHeight = ScreenUtils.getScreenHeight(context) - SmoothImageView.getStatusBarHeight(context) - ViewHelper.dip2px(context, 52);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		Integer[] position = positions.get(id);
		if(position != null){
			left = position[0];
			top = position[1];
			right = position[2];
			bottom = position[3];
		}
		// Stored bounds apply once right and bottom are set (nonzero); left and top may be zero
		// at the screen edge. Otherwise the parent's bounds are kept.
		if(right == 0 || bottom == 0){
			super.layout(l, t, r, b);
		} else {
			super.layout(left, top, right, bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs the default handling first, so click listeners still fire; its result is ignored.
		super.onTouchEvent(event);
		if (!isEnabled()) {
			return false;
		} else {
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					isDrag = false;
					//获取按下时的x，y坐标
					down_x = event.getX();
					// Coordinates are relative to the view, which moves under the finger, so later
					// offsets are steps since the last relayout: pressed at local x 20, finger at
					// 35 gives offset 15 and left grows by 15.
					down_y = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					//获取移动时的x，y坐标
					move_x = event.getX();
					move_y = event.getY();

					//计算xy方向移动的距离
					int offset_x = (int) (move_x - down_x);
					int offset_y = (int) (move_y - down_y);

					//判断这次触摸 x或y方向移动大于10  ，则判断为拖动，
					if (Math.abs(offset_x) > 10 || Math.abs(offset_y) > 10) {
						isDrag = true;
						//设置原布局的left、top、right、bottom
						left = getLeft() + offset_x;
						right = left + width;
						top = getTop() + offset_y;
						bottom =  top + height;
						// Clamps while keeping the size: width 80, screenWidth 1080 and left 1020
						// give right 1100, so right becomes 1080 and left 1000.
						if(left < 0) {
							left = 0;
							right = left + width;
						} else if(right > screenWidth) {
							right = screenWidth;
							left = screenWidth - width;
						}
						if(top < 0) {
							top = 0;
							bottom = top + height;
						} else if(bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - height;
						}
                        // Stored before calling layout, because the overridden layout reads the
                        // map and would otherwise fall back to older bounds.
                        Integer[] position = new Integer[] {left, top, right, bottom};
                        positions.put(id, position);
						layout(left, top, right, bottom);
					}
					break;

			}
			// Consuming every event while enabled keeps the rest of the gesture, including
			// ACTION_UP, coming to this view.
			return true;
		}
	}
}
