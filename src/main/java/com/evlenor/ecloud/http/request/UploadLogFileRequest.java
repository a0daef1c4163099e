/*
 * Uploads the current user's log files to the server, one at a time. `uploadLogFile()` gets the
 * file paths from FileHelper for the logged-in user code. It then calls the three-argument
 * `uploadLogFile` for each file that exists, which builds a signed query URL. `uploadFile` posts
 * the file as a multipart form through one shared OkHttp client and logs the outcome to LogHelper
 * and DBLog. Each upload is synchronous, so the whole loop blocks the calling thread until every
 * file is sent.
 */
package com.evlenor.ecloud.http.request;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传日志及库文件
 */
public class UploadLogFileRequest  {
    /**
     * Shared by every upload in this class, so connection pooling and default timeouts are common
     * to all of them.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * Paths are collected first, then uploaded in order; a missing file is logged and skipped
     * rather than stopping the loop.
     */
    public static void uploadLogFile() {
        ArrayList<String> paths = new ArrayList<String>();
        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        FileHelper.getLogFilePaths(usercode, paths);
        for (String path : paths ) {
            File logFile = new File(path);
            if(logFile.exists()){
                uploadLogFile(usercode, path, logFile.getName());
            } else {
                LogHelper.test("logFile文件不存在--path=" + path + ",logFile.getName()="+ logFile.getName());
            }
        }
    }

    public static void uploadLogFile(String usercode, String filePath, String fileName) {
        try {
            // Seconds since the epoch, for example 12345678 ms divided by 1000 gives 12345; this
            // same t goes into both the query and the signature.
            long t = new Date().getTime() / 1000;
            int userid = ECloudApp.i().getLoginInfo().getUserid();
            // Only the filename is URL-encoded. The mdkey is the MD5 of userid, t and a fixed
            // suffix joined as one string, for example userid 42 and t 12345 hash "4212345" plus
            // that suffix.
            String url = Api.SUNAC_UPLOAD_LOG_FILE + "?userid=" + userid
                    + "&usercode=" + usercode + "&t=" + t + "&filename=" + URLEncoder.encode(fileName, "UTF-8") + "&terminal=1"
                    + "&mdkey=" + Md5.md5("" + userid + t + "MD5_SALT_PLACEHOLDER");
            uploadFile(url, filePath, fileName);
        } catch (IOException e) {
            // An IOException from encoding or from the upload is only printed, so the caller's
            // loop goes on to the next file.
            e.printStackTrace();
        }
    }

    /**
     * Returns the response body on an HTTP 2xx status and "" for any other status; network
     * failures surface as IOException.
     */
    public static String uploadFile(String uploadUrl, String absPath, String filename) throws IOException {
        LogHelper.test("上传日志及库文件--uploadUrl=" + uploadUrl + ",absPath=" + absPath + ",filename="+ filename);
        DBLog.writeLoseMesage("上传日志及库文件--uploadUrl=" + uploadUrl + ",absPath=" + absPath + ",filename="+ filename);
        String result = "";
        File file = new File(absPath);
        //上传的文件类型
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");

        // The body reads from the file on disk when the request is sent, not here.
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        // A multipart form with a single part named "file", carrying the given filename.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();
        // A blocking call, so on Android it must not run on the main thread.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory.
            result = response.body().string();
            LogHelper.test("uploadFile---result=" + result);
            DBLog.writeErrorMesage("上传日志及库文件--result=" + result);
            response.close();
        } else {
            LogHelper.test("上传日志及库文件失败--uploadUrl=" + uploadUrl + ",absPath=" + absPath + ",filename="+ filename);
            DBLog.writeErrorMesage("上传日志及库文件失败--uploadUrl=" + uploadUrl + ",absPath=" + absPath + ",filename="+ filename);
            response.close();
        }
        return result;
    }

}
