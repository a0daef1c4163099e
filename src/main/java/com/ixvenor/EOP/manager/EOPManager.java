/*
 * Downloads the update package into the SD download folder behind a horizontal progress dialog,
 * then starts the system installer on the file. For a non-forced upgrade, the caller's callback
 * hears of failure through onError or of completion through onAfter; for a forced one ("T"),
 * neither is called.
 */
package com.ixvenor.EOP.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.UpgradeManager;
import com.briroza.platform.framework.utils.ToastUtils;
import com.sunac.EOP.R;

import java.io.File;

import okhttp3.Call;

/**
 * 应用升级：下载安装包并打开安装界面
 */
public class EOPManager {

    /**
     * @param isForced "T"为强制升级：下载失败时不继续进入应用
     */
    public static void downloadAPP(final Context context, String downloadUrl, final String isForced,
                                   final UpgradeManager.Callback callback, String versionName) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(context.getString(R.string.eop_downloading_apk));
        dialog.setMax(100);
        // Not cancelable, so the dialog stays until the download either succeeds or fails.
        dialog.setCancelable(false);
        dialog.show();
        // The file name carries the version, for example versionName "2.1" gives "EOP_2.1.apk".
        HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "EOP_" + versionName + ".apk") {
            @Override
            public void inProgress(float progress, long total) {
                // Progress is scaled by 100 to fit setMax(100); for example 0.42 shows as 42.
                dialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                ToastUtils.showToast(context, context.getString(R.string.downloading_file_fail));
                // Only exactly "T" counts as forced; null or any other value calls onError.
                if (!"T".equals(isForced)) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(File response) {
                dialog.dismiss();
                // The installer is started before onAfter runs.
                installApk(context, response);
                if (!"T".equals(isForced)) {
                    callback.onAfter();
                }
            }
        });
    }

    private static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
