/*
 * Binds a section-title row in the contact list. After the base holder inflates or wraps the view,
 * initChildren finds the single title TextView, and each bind copies the element's title into it.
 * A null element leaves the text from the row's previous use in place.
 */
package com.evlenor.ecloud.im.contact.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.im.activity.DeptElement;

public class ContactTitleHolder extends BaseHolder<DeptElement>{

	private TextView mTitle;

	public ContactTitleHolder(Context context, BaseRelations relations,
			ViewGroup container, int layout) {
		super(context, relations, container, layout);
	}

	public ContactTitleHolder(View view) {
		super(view);
	}
	
	@Override
	protected void initChildren(View view) {
		mTitle = mHelper.findView(R.id.contact_title);
	}

	@Override
	public void onBindHolder(DeptElement object, final int position) {
		if (object != null) {
			mTitle.setText(object.getTitle());
		}
	}

}
