/*
 * Streams a successful response body into a file under destFileDir and posts progress to the main
 * thread after every chunk. It returns the file, which RequestCall then passes to onResponse.
 */
package com.briroza.platform.framework.core.okhttp.callback;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载文件到指定目录；文件名为空时取URL的最后一段
 */
public abstract class FileCallBack extends Callback<File> {
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        String name = destFileName;
        if (StringUtils.empty(name)) {
            String path = response.request().url().encodedPath();
            // Takes the text after the last slash of the path, e.g. /files/skin.zip gives
            // skin.zip.
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        InputStream is = response.body().byteStream();
        // A file of the same name is overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // contentLength is -1 when the server sends no length; progress is then reported as 0.
            final long total = response.body().contentLength();
            long sum = 0;
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // Copied for capture by the Runnable; one Runnable is posted per chunk of up to
                // 2048 bytes.
                final long finalSum = sum;
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 1024 of 4096 bytes gives 0.25.
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total);
                    }
                });
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
