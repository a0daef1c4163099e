/*
 * Shows a menu with three rows for common, fixed and department groups, and hands each tap to the
 * matching IMManager launcher with this activity as the caller.
 */
package com.evlenor.ecloud.im.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.manager.IMManager;

//联系人群组 界面
public class ContactGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ContactGroupActivity.class.getSimpleName();
    private RelativeLayout common_group_view;
    private RelativeLayout fix_group_view;
    private RelativeLayout department_group_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        initView();
    }

    private void initView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.common_chat));
        // The three rows are found by id and all share this activity as their click listener.
        common_group_view = (RelativeLayout) findViewById(R.id.common_group_view);
        fix_group_view = (RelativeLayout) findViewById(R.id.fix_group_view);
        department_group_view = (RelativeLayout) findViewById(R.id.department_group_view);
        common_group_view.setOnClickListener(this);
        fix_group_view.setOnClickListener(this);
        department_group_view.setOnClickListener(this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    @Override
    public void onClick(View view) {
        // Rows are told apart by view id, and IMManager does the actual launch, so this screen
        // keeps no list or group data of its own; a view id outside the three rows does nothing.
        if (view.getId() == R.id.common_group_view) { //常用群组
            IMManager.getInstance().launchFreqGroup(this);
        } else if (view.getId() == R.id.fix_group_view) { //固定群组
            IMManager.getInstance().launchFGroup(this);
        } else if (view.getId() == R.id.department_group_view) { //部门群组
            IMManager.getInstance().launchDepartmentGroup(this);
        }
    }
}
