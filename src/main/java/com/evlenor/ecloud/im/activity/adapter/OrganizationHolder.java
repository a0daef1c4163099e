/*
 * Holds the five views of an organization row, each looked up by id once from the inflated view.
 * Callers then read them as final fields instead of repeating findViewById.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public final class OrganizationHolder {

	public final RelativeLayout deptDiv;
	
	public final ImageView icon;
	public final TextView title;
	public final ImageView contectButton;
	public final TextView deptInfo;
	
	public OrganizationHolder(View view){
		deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
		icon =  (ImageView) view.findViewById(R.id.iv_dept_icon);
		title = (TextView) view.findViewById(R.id.tv_dept_name);
		contectButton = (ImageView) view.findViewById(R.id.iv_contect_button);
		deptInfo = (TextView) view.findViewById(R.id.dept_info);
	}
	
}
