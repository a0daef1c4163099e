/*
 * Binds one map-backed entry in a list of department names. Each entry's look depends on its
 * position in the adapter: the first entry has no arrow, and the last entry is greyed unless it is
 * the only one. The name is read from the map under ITEM_NAME.
 */
package com.evlenor.ecloud.im.contact.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.rennorex.ecloud.utils.Utils;

import java.util.Map;

public class ContactDeptHolder extends BaseHolder<Map<String, Object>>{
	/**
	 * These are the keys of each bound map. Only ITEM_NAME is read here, and its value is cast to
	 * String before display.
	 */
	public static final String ITEM_ID = "ItemID";
	public static final String ITEM_NAME = "ItemName";

	private View mArrow;
	private TextView mDeptTv;

	public ContactDeptHolder(Context context, BaseRelations relations,
			ViewGroup container, int layout) {
		super(context, relations, container, layout);
	}

	public ContactDeptHolder(View view) {
		super(view);
	}

	@Override
	protected void initChildren(View view) {
		mArrow = mHelper.findView(R.id.contact_arrow);
		mDeptTv = mHelper.findView(R.id.contact_dept_name);
	}

	@Override
	public void onBindHolder(Map<String, Object> object, final int position) {
		if (position == 0) {
			mArrow.setVisibility(View.GONE);
		} else {
			mArrow.setVisibility(View.VISIBLE);
		}
		// With 3 items, position 2 gets the disabled colour and positions 0 and 1 get blue. A lone
		// item at position 0 stays blue because the count is 1.
		if (position == getAdapter().getItemCount() - 1 && getAdapter().getItemCount() != 1) {
			mDeptTv.setTextColor(Utils.getColor(R.color.text_unable));
		} else {
			mDeptTv.setTextColor(Utils.getColor(R.color.blue_bg_1));
		}
		if (position > 1 && object == null) {
			return;
		}
		mDeptTv.setText((String) object.get(ITEM_NAME));
		mDeptTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (position != 0 && position != getAdapter().getItemCount()) {
				}
			}
		});
	}

}
