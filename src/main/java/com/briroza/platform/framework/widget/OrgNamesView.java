/*
 * Horizontal, vertically centred bar that shows a list of names as grey text joined by arrow
 * icons. init sets the container's orientation, background and padding once from either
 * constructor. setObjNames rebuilds the children on each call, adding a name and an arrow per
 * entry and then removing the trailing arrow.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.platform.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构名称view
 */
public class OrgNamesView extends LinearLayout {

    List<String> orgNames = new ArrayList<>();
    private Context context;

    public OrgNamesView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public OrgNamesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setObjNames(List<String> orgNames) {
        // Clears old children so a repeated call replaces the names rather than appending to them.
        this.removeAllViews();
        for(String orgName : orgNames){
            TextView tv_objName = new TextView(context);
            tv_objName.setTextColor(Color.parseColor("#9999a4"));
            tv_objName.setText(orgName);
            this.addView(tv_objName);
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_contact_arrow));
            // Padding is in raw pixels, not dp.
            imageView.setPadding(8, 8, 8, 8);
            this.addView(imageView);
        }
        // 去掉最后一个箭头
        if (this.getChildCount() > 0) {
            this.removeViewAt(this.getChildCount() - 1);
        }
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(Color.parseColor("#f7f8fa"));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setPadding(8, 8, 8, 8);
    }

}
