/*
 * Asks the server for the current skin, records its name under "skinType" in MFSPHelper, and calls
 * toLoadSkin once the skin is on disk. A skin not yet present is downloaded as a zip into the
 * app's private theme folder, extracted into a temporary folder, then renamed to the skin name. A
 * folder with the skin name therefore means a finished install. Failures map to their own
 * callbacks: a request failure or bad reply goes to onError, a download failure to
 * onDownloadError, and an extract or rename failure to onUpzipError. All of these run on the main
 * thread.
 */
package com.briroza.platform.framework.manager;

import android.content.Context;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.StringUtils;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤：向服务器查询当前皮肤，非默认皮肤时下载皮肤包解压到应用私有目录 theme/皮肤名
 */
public class SkinManager {

    public interface Callback {
        void onError();

        void onDownloadError();

        void onUpzipError();

        void toLoadSkin();
    }

    public static void loadSkin(final Context context, final Callback callback) {
        HttpManager.getJson(CommConstants.URL_SKIN, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                callback.onError();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                if (StringUtils.empty(response)) {
                    callback.onError();
                    return;
                }
                JSONObject json = new JSONObject(response);
                JSONObject objValue = json.optJSONObject("objValue");
                // The reply must have "ok" true and an "objValue" object; anything else counts as
                // an error.
                if (!json.optBoolean("ok") || objValue == null) {
                    callback.onError();
                    return;
                }
                // A missing skinType is treated as the default skin.
                final String skinType = objValue.optString("skinType", "default");
                final File themeDir = context.getDir("theme", Context.MODE_PRIVATE);
                // 默认皮肤或已下载的皮肤直接使用
                if ("default".equals(skinType) || new File(themeDir, skinType).exists()) {
                    MFSPHelper.setString("skinType", skinType);
                    callback.toLoadSkin();
                    return;
                }
                // The zip is saved in the theme folder as the skin name plus ".zip".
                HttpManager.downloadFile(objValue.optString("skinUrl"), new FileCallBack(themeDir.getPath(), skinType + ".zip") {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        callback.onDownloadError();
                    }

                    @Override
                    public void onResponse(File response) {
                        // Extracting under a temporary name means a half-extracted skin never has
                        // the final name that the check above relies on.
                        final File tmpDir = new File(themeDir, skinType + ".tmp");
                        try {
                            // Clears any leftovers from an earlier failed attempt before
                            // extracting.
                            FileUtils.deleteFolderFile(tmpDir.getPath(), true);
                            new ZipFile(response).extractAll(tmpDir.getPath());
                            // renameTo returns false rather than throwing, so failure is turned
                            // into an exception to reach the catch.
                            if (!tmpDir.renameTo(new File(themeDir, skinType))) {
                                throw new IOException("rename skin dir failed");
                            }
                            // The zip is deleted only after the skin folder is in place.
                            response.delete();
                            MFSPHelper.setString("skinType", skinType);
                            callback.toLoadSkin();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Removes the partial extract so the next attempt starts clean.
                            FileUtils.deleteFolderFile(tmpDir.getPath(), true);
                            callback.onUpzipError();
                        }
                    }
                });
            }
        });
    }
}
