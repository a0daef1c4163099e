/*
 * Shows an activity's participants as a plain list of names. It reads the activity passed as the
 * "bdoActivity" extra, looks up each of its user ids in the local user store, and lists the names
 * it finds.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动的参与人员名单
 */
public class BDOActivitiesSignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_sign_up);
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activities_participant);
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        BDOActivity bdoActivity = (BDOActivity) getIntent().getSerializableExtra("bdoActivity");
        List<String> names = new ArrayList<>();
        // A missing extra or a null id list leaves the list empty instead of failing, so the
        // screen still opens with no rows.
        if (bdoActivity != null && bdoActivity.getUserIds() != null) {
            UserDao dao = UserDao.getInstance(this);
            for (String userId : bdoActivity.getUserIds()) {
                UserInfo info = dao.getUserInfoById(userId);
                // Ids with no local user record are skipped, so the list can be shorter than the
                // id list. The order follows the ids.
                if (info != null) {
                    names.add(info.getEmpCname());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_sign_up);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
