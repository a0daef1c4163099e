/*
 * Makes the text selectable and, when the hosting context implements CustomActionMenuCallBack,
 * adds that context's items to the selection action mode. The callback fills a temporary
 * ActionMenu, and its titles are copied into the system menu under consecutive ids. A click on one
 * of those ids passes the title and the selected text back.
 */
package com.evlenor.ecloud.component.selectabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 可选择文字的 TextView：选中文字后的菜单里加入所在界面（CustomActionMenuCallBack）提供的菜单项
 */
public class SelectableTextView extends TextView {
	private CustomActionMenuCallBack mCustomActionMenuCallBack;

	public SelectableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextIsSelectable(true);
		// Only a context that implements the callback gets custom items; otherwise the default
		// selection menu stays as it is.
		if (context instanceof CustomActionMenuCallBack) {
			mCustomActionMenuCallBack = (CustomActionMenuCallBack) context;
		}
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			private int mCustomItemCount;

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				ActionMenu actionMenu = new ActionMenu(getContext());
				// Reset on every new action mode so ids from an earlier selection are not treated
				// as custom.
				mCustomItemCount = 0;
				if (mCustomActionMenuCallBack != null && !mCustomActionMenuCallBack.onCreateCustomActionMenu(actionMenu)) {
					for (int i = 0; i < actionMenu.getChildCount(); i++) {
						// Every child must be a TextView. Ids start at Menu.FIRST, so three items
						// get ids 1, 2 and 3.
						menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, ((TextView) actionMenu.getChildAt(i)).getText());
					}
					mCustomItemCount = actionMenu.getChildCount();
				}
				// Returning true shows the action mode even when no custom items were added.
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Ids outside the custom range return false so the default handling runs for the
				// built-in items.
				if (mCustomActionMenuCallBack == null || item.getItemId() < Menu.FIRST
						|| item.getItemId() >= Menu.FIRST + mCustomItemCount) {
					return false;
				}
				// The selection start can be greater than the end after a backward drag, so min
				// and max order them.
				mCustomActionMenuCallBack.onCustomActionItemClicked(item.getTitle().toString(),
						getText().subSequence(Math.min(getSelectionStart(), getSelectionEnd()),
								Math.max(getSelectionStart(), getSelectionEnd())).toString());
				// Closes the menu once a custom item has been handled.
				mode.finish();
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}
}
