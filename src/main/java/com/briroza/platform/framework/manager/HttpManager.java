/*
 * Shortcuts that assemble common requests from the OkHttpUtils builders and execute them at once;
 * results reach the given callback on the main thread. Every method except getJson sends the token
 * header.
 */
package com.briroza.platform.framework.manager;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.builder.PostFormBuilder;
import com.briroza.platform.framework.core.okhttp.callback.Callback;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 常用的网络请求
 */
public class HttpManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void getJson(String url, Callback callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    public static void getJsonWithToken(String url, Callback callback) {
        OkHttpUtils.getWithToken().url(url).build().execute(callback);
    }

    /**
     * The body is sent as application/json in UTF-8.
     */
    public static void postJsonWithToken(String url, String json, Callback callback) {
        OkHttpUtils.postStringWithToken().url(url).mediaType(JSON).content(json).build().execute(callback);
    }

    /** 上传文件，fileKey为表单中文件的字段名 */
    public static void uploadFile(String url, Map<String, String> params, File file, String fileKey, Callback callback) {
        // Params and the file go into one multipart body; the file's own name is used as the
        // upload filename.
        PostFormBuilder builder = OkHttpUtils.postWithToken().url(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        }
        builder.addFile(fileKey, file.getName(), file).build().execute(callback);
    }

    public static void downloadFile(String url, FileCallBack callback) {
        // 300 * 1000 ms is a five-minute read timeout for large files; connect and write keep the
        // 10-second defaults.
        OkHttpUtils.getWithToken().url(url).build().readTimeOut(300 * 1000).execute(callback);
    }
}
