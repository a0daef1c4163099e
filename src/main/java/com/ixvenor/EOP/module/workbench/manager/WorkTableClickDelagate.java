/*
 * Opens the app behind a tapped workbench tile. The tile's appKey is looked up in NATIVE_APPS, and
 * a match launches that activity by class name. Otherwise a non-empty url opens WebViewActivity
 * with the url and title flag, and a tile with neither shows a toast. The tile's click count is
 * raised before any of these checks.
 */
package com.ixvenor.EOP.module.workbench.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.sunac.EOP.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作台应用的点击分发：应用标识对应原生模块的打开该模块，其余的 H5 应用在 WebViewActivity 里打开
 */
public class WorkTableClickDelagate {

    /** 原生模块的应用标识及其界面 */
    private static final Map<String, String> NATIVE_APPS = new HashMap<>();

    static {
        // Targets are class-name strings rather than class references, so they are resolved only
        // when the intent is started.
        NATIVE_APPS.put("message", "com.ixvenor.EOP.module.workbench.activity.MessageListActivity");
        NATIVE_APPS.put("news", "com.ixvenor.EOP.module.bdoActivity.activity.BDONewsActivity");
        NATIVE_APPS.put("activity", "com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity");
        NATIVE_APPS.put("punchcard", "com.briroza.platform.innerea.activity.MapGPSActivity");
        NATIVE_APPS.put("offeat", "com.briroza.platform.common.OffEatCodeActivity");
        NATIVE_APPS.put("applyim", "com.ixvenor.EOP.module.applyIm.activity.ApplyListActivity");
        NATIVE_APPS.put("zone", "com.briroza.platform.sc.module.zone.activity.ScManageActivity");
    }

    private Context context;

    public WorkTableClickDelagate(Context context) {
        this.context = context;
    }

    public void onClickWorkTable(List<WorkTable> workTables, int position) {
        // An out-of-range position is ignored and leaves the click count unchanged.
        if (position < 0 || position >= workTables.size()) {
            return;
        }
        WorkTable workTable = workTables.get(position);
        // Raised even when the tile then turns out to have nothing to open.
        workTable.setClickRate(workTable.getClickRate() + 1);
        Intent intent;
        // A null appKey skips the lookup and goes straight to the url check.
        String module = workTable.getAppKey() == null ? null : NATIVE_APPS.get(workTable.getAppKey());
        if (module != null) {
            intent = new Intent().setClassName(context, module);
        } else if (workTable.getUrl() != null && workTable.getUrl().length() > 0) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("URL", workTable.getUrl());
            // needTitle defaults to true in WorkTable, so a tile that never sets it gets the title
            // bar.
            intent.putExtra("needTitle", workTable.isNeedTitle());
        } else {
            Toast.makeText(context, R.string.work_table_not_open, Toast.LENGTH_SHORT).show();
            return;
        }
        // A context that is not an Activity, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
