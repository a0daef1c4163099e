package com.ixvenor.EOP.module.workbench.manager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.sunac.EOP.R;

import java.util.List;

/**
 * 工作台应用的点击分发：H5 应用打开 WebViewActivity，原生应用打开它所指的界面
 */
public class WorkTableClickDelagate {

    private Context context;

    public WorkTableClickDelagate(Context context) {
        this.context = context;
    }

    public void onClickWorkTable(List<WorkTable> workTables, int position) {
        if (position < 0 || position >= workTables.size()) {
            return;
        }
        WorkTable workTable = workTables.get(position);
        workTable.setClickRate(workTable.getClickRate() + 1);
        Intent intent;
        if (workTable.getClassName() != null && workTable.getClassName().length() > 0) {
            intent = new Intent();
            intent.setClassName(context, workTable.getClassName());
        } else if (workTable.getUrl() != null && workTable.getUrl().length() > 0) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("URL", workTable.getUrl());
            intent.putExtra("needTitle", workTable.isNeedTitle());
        } else {
            Toast.makeText(context, R.string.work_table_not_open, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
