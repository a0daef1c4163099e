/*
 * Horizontally scrolling tab row tied to a ViewPager: notifyDataSetChanged builds one TextView per
 * page from the adapter's titles, a tap selects that page, and a page listener tracks the selected
 * index and scroll fraction. onDraw paints a full-width underline, an indicator that slides
 * between the current and next tab in step with the swipe, and short dividers between tabs. The
 * selected tab's text uses the indicator colour.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，选中页下方画指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * When true the tabs share the width equally; otherwise each tab wraps its title.
	 */
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	/**
	 * Heights are raw pixels, not dp.
	 */
	private int underlineHeight = 2;
	private int indicatorHeight = 6;
	private int indicatorColor = 0xFF3FA9F5;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int tabTextColor = 0xFF666666;
	private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the full width when the tabs are narrower than the view.
		setFillViewport(true);
		// ViewGroups skip onDraw by default; this turns drawing on for the underline and
		// indicator.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Keeps the indicator in step with swipes and refreshes the tab colours when a page is
		// selected.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentPositionOffset = 0f;
				updateTabStyles();
				invalidate();
			}
		});
		// Builds the tabs right away, so the pager must already have an adapter.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Rebuilds every tab from scratch; call again after the adapter's page count or titles
		// change.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Final copy for the click listener to capture.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null title gives an empty tab; with textAllCaps, toString drops any spans in the
			// title.
			tab.setText(title == null ? "" : (textAllCaps ? title.toString().toUpperCase() : title));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, params);
		}
		// Takes the selection from the pager so the colours are right after a rebuild.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Colour alone marks the selected tab.
			tab.setTextColor(i == currentPosition ? indicatorColor : tabTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		rectPaint.setColor(underlineColor);
		// A thin line under the whole tab row, across the full width of the scrolled content.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// currentPosition comes from the pager and must be a valid child index.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Interpolates towards the next tab during a swipe: with offset 0.25, the current tab at
		// 0..100 and the next at 100..220, left = 0.25 × 100 + 0.75 × 0 = 25 and right = 0.25 ×
		// 220 + 0.75 × 100 = 130.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		rectPaint.setColor(dividerColor);
		// A divider sits at every tab's right edge except the last, over the middle half of the
		// height.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, rectPaint);
		}
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setTextColorResource(int resId) {
		// Applied to the unselected tabs at once.
		this.tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		// A redraw is enough, since dividers are painted in onDraw.
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Once a pager is attached, the tabs are rebuilt with the new layout params; before that,
		// the first build uses the flag.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setAllCaps(boolean textAllCaps) {
		// Takes effect only at the next notifyDataSetChanged, because titles are set when the tabs
		// are built.
		this.textAllCaps = textAllCaps;
	}
}
