/*
 * Horizontal row of text buttons on a rounded grey background. Its text colour applies both to
 * items that already exist and to items added later.
 */
package com.evlenor.ecloud.component.selectabletextview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 选中文字后弹出的横向菜单，每项一个文字按钮
 */
public class ActionMenu extends LinearLayout {
	private int mMenuItemTextColor = 0xffffffff;
	/**
	 * A single drawable is kept so colour changes alter the background that is already set.
	 */
	private final GradientDrawable mBackground = new GradientDrawable();

	public ActionMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mBackground.setColor(0xff666666);
		// The radius here and the item padding below are pixel values, not dp.
		mBackground.setCornerRadius(8);
		setBackgroundDrawable(mBackground);
	}

	public void setActionMenuBgColor(int color) {
		mBackground.setColor(color);
	}

	public void setMenuItemTextColor(int color) {
		mMenuItemTextColor = color;
		// Recolours the existing text children and stores the colour for items added later.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextColor(color);
			}
		}
	}

	public void addCustomMenuItem(List<String> titles) {
		for (String title : titles) {
			TextView item = new TextView(getContext());
			item.setText(title);
			// The tag holds the title, so the item can be identified from its view.
			item.setTag(title);
			// The stored colour is read for each item, so a setMenuItemTextColor call made earlier
			// still applies.
			item.setTextColor(mMenuItemTextColor);
			item.setPadding(24, 16, 24, 16);
			addView(item);
		}
	}
}
