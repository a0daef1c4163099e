/*
 * Downloads files identified by server tokens into per-user image or voice folders, and builds the
 * signed query strings the file server expects. Callers construct it with login info, a file type,
 * an id and a token list. They call startDownload to create the worker thread, then addDownload to
 * queue requests; for each queued entry the worker fetches every token in turn and reports
 * progress, completion or error to the listener. stopDownload ends the worker. The static helpers
 * check whether a token exists on the server and sign parameters using the user id and an
 * estimated server clock.
 */
package com.evlenor.ecloud.ec.brower;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.Encript;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5FileDownload {
    private Context context;
    private String filePath;
    private int fileType; // 1 图片 2 語音
    /**
     * Every token in this list is fetched for each queued entry, in list order; if the list is
     * null, the worker skips downloads.
     */
    private ArrayList<String> token;
    /**
     * Formatted into the image or voice path pattern together with the user code to choose the
     * save folder.
     */
    private int id;
    private LoginInfo loginInfo;
    /**
     * Called from the worker thread, not the UI thread, and must be set before the first download,
     * since download calls it without a null check.
     */
    private ContentDownloadListener listener;
    private DownloaderTask downloaderTask;
    private HashSet<Integer> runStatus = new HashSet<Integer>();

    /**
     * Stores its arguments as given, and the token list is kept by reference, so later changes to
     * the list affect downloads still to run. A null list shows a toast, which needs a thread with
     * a Looper.
     */
    public H5FileDownload(Context context, LoginInfo loginInfo, String filePath, int fileType, int id, ArrayList<String> token) {
        this.context = context;
        this.loginInfo = loginInfo;
        this.filePath = filePath;
        this.fileType = fileType;
        this.id = id;
        this.token = token;
        if (token == null) {
            Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a GET to the file download endpoint with act=q for the token and returns true only on
     * HTTP 200. Any other code is written to the database log, and any exception is swallowed;
     * both yield false. It makes one attempt, since errornum starts at 1.
     */
    public static boolean isFileValidInServer(String sourcetoken) {
        boolean ret_status = false;
        HttpURLConnection http = null;
        try {

            String url_filedown = ECloudApp.i().GetProperURL(ProfileManager.profile().getFileDownloadUrl());
            String fileHttp = url_filedown + "/?" + "token=" + sourcetoken + "&act=q" + new_newUrlSuffix_down();
            URL url = new URL(fileHttp);
            int errornum = 1; // 错误重试次数
            while (errornum > 0) {
                errornum--;
                http = (HttpURLConnection) url.openConnection();// 取得连接对象
                // setFollowRedirects is static, so this turns off redirect following for every
                // HttpURLConnection created later in the process, not just this one.
                HttpURLConnection.setFollowRedirects(false);
                http.setConnectTimeout(10000);
                http.setReadTimeout(30000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "*/*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");
                http.connect();
                int j = http.getResponseCode();
                if (j == 200) {
                    ret_status = true;
                    break;
                } else {
                    DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + sourcetoken + "http Response Code:" + j);
                }
            }
            if (http != null) {
                http.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret_status;
    }

    /**
     * Builds the &uid, &t, &guid and &mdkey parameters. mdkey is the lowercase MD5 of the old URL,
     * the user id, the timestamp, a fresh GUID and a fixed constant, so each call gives a
     * different signature; t here is in milliseconds.
     */
    public static String newUrlSuffix(String oldurl) {
        String uid = ECloudApp.i().getLoginInfo().getUserid() + "";
        // Estimates the server clock as the stored server time plus the device time elapsed since
        // the stored elapsed-realtime mark. With a server time of 1000 and 2500 ms elapsed, t
        // becomes 1000*1000+2500 = 1002500.
        long tdifference = SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime();
        long cutNow = ECloudApp.i().getServerCurrentTime() * 1000L + tdifference;
        String t = cutNow + "";
        String guid = Encript.getGUID();
        String needmd5 = oldurl + uid + t + guid + "SIGN_SALT_PLACEHOLDER";
        String mdkey = Encript.md5(needmd5);
        mdkey = mdkey.toLowerCase();
        String urlsuffix = "";
        urlsuffix += "&uid=" + uid;
        urlsuffix += "&t=" + t;
        urlsuffix += "&guid=" + guid;
        urlsuffix += "&mdkey=" + mdkey;
        return urlsuffix;
    }

    /**
     * 生成文件服务器请求的签名参数.
     * token 为空时带上文件的签名、名称和大小, 否则带上 token.
     *
     * @param filePath 文件的绝对路径
     * @param fileName 文件名称
     * @param fileSize 文件的大小
     * @param fileType 文件类型
     * @param token    文件token
     * @return
     */
    public static String new_newUrlSuffix(String filePath, String fileName, long fileSize, int fileType, String token) {
        // Unlike the other two builders, the result starts with userid= and has no leading
        // ampersand, so it must go right after the question mark or be prefixed by the caller.
        String uid = ECloudApp.i().getLoginInfo().getUserid() + "";

        File file = new File(filePath);
        String filemd5 = Encript.getFileMD5(file);
        filemd5 = filemd5.toLowerCase();

        long tdifference = SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime();
        // t is in whole seconds here: the server time plus the elapsed milliseconds divided by
        // 1000 with truncation, so 1000 and 2500 ms give 1002. The addition is numeric because it
        // comes before the string concatenation.
        String t = ECloudApp.i().getServerCurrentTime() + (tdifference / 1000) + "";
        String guid = Encript.getGUID();
        // The signature covers only the user id, the timestamp, the GUID and a fixed constant, not
        // the file fields or the token.
        String needmd5 = uid + t + guid + "SIGN_SALT_PLACEHOLDER";
        String mdkey = Encript.md5(needmd5);
        mdkey = mdkey.toLowerCase();
        String urlsuffix = "";
        if (token == null) {
            urlsuffix += "userid=" + uid;
            urlsuffix += "&filemd5=" + filemd5; // 文件的签名
            urlsuffix += "&filename=" + fileName; // 文件名称
            urlsuffix += "&filesize=" + fileSize; // 文件大小
            urlsuffix += "&type=" + fileType;
            urlsuffix += "&t=" + t;
            urlsuffix += "&guid=" + guid;
            urlsuffix += "&mdkey=" + mdkey;
        } else {
            urlsuffix += "userid=" + uid;
            urlsuffix += "&token=" + token;
            urlsuffix += "&type=" + fileType;
            urlsuffix += "&t=" + t;
            urlsuffix += "&guid=" + guid;
            urlsuffix += "&mdkey=" + mdkey;
        }

        return urlsuffix;
    }

    /**
     * Uses the same seconds-based timestamp and signature as new_newUrlSuffix, but returns only
     * &userid, &t, &guid and &mdkey with a leading ampersand, so the result can be appended to an
     * existing query.
     */
    public static String new_newUrlSuffix_down() {
        String uid = ECloudApp.i().getLoginInfo().getUserid() + "";
        long tdifference = SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime();
        long cutNow = ECloudApp.i().getServerCurrentTime() + (tdifference / 1000);
        String t = cutNow + "";
        String guid = Encript.getGUID();
        String needmd5 = uid + t + guid + "SIGN_SALT_PLACEHOLDER";
        String mdkey = Encript.md5(needmd5);
        mdkey = mdkey.toLowerCase();
        String urlsuffix = "";
        urlsuffix += "&userid=" + uid;
        urlsuffix += "&t=" + t;
        urlsuffix += "&guid=" + guid;
        urlsuffix += "&mdkey=" + mdkey;
        return urlsuffix;
    }

    /**
     * Creates the worker thread and starts it; the worker blocks on an empty queue until
     * addDownload supplies work.
     */
    public void startDownload() {
        downloaderTask = new DownloaderTask();
        downloaderTask.start();
    }

    /**
     * Clears the running flag under the queue lock and then interrupts the thread. The worker
     * exits when the interrupt breaks its wait or at its next check of the flag.
     */
    public void stopDownload() {
        if (null != downloaderTask) {
            downloaderTask.stopDownload();
            downloaderTask.interrupt();
        }

    }

    /**
     * Callbacks arrive on the worker thread. onTransferred receives the same percentage as an int
     * and as a string, and each token's download ends with onComplete or onError.
     */
    public interface ContentDownloadListener {
        public void onComplete(String complete);

        public void onTransferred(int progress, String progressStr);

        public void onError(String error);
    }

    /**
     * Queues an entry and wakes the worker; downloaderTask is dereferenced here, so startDownload
     * must have run first.
     */
    public void addDownload(String chatContent) {
        Log.i("ln", "filepath2:" + chatContent);
        downloaderTask.notifyDownload(chatContent);
    }

    public boolean isDownLoading(ChatContentModel chatContent) {
        return runStatus.contains(chatContent.getId());
    }

    public void setDownloadListener(ContentDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A single consumer thread over a Vector queue. The queue's own monitor guards both the
     * wait/notify handshake and the isRunning write made by stopDownload.
     */
    private class DownloaderTask extends Thread {
        private Vector<String> queue = new Vector<String>();
        private boolean isRunning = true;

        public DownloaderTask() {
        }

        @Override
        public void run() {
            // Each pass takes one entry. If the queue is empty the thread waits, then checks
            // isRunning again because stopDownload also notifies; an interrupt during the wait
            // ends the thread.
            while (isRunning) {
                String model = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        if (!isRunning) {
                            return;
                        }
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!isRunning) {
                        return;
                    }
                    // The entry is removed inside the lock, while the downloads below run outside
                    // it, so addDownload can keep queuing during a transfer.
                    model = queue.remove(0);
                }
                if (model != null && H5FileDownload.this.token != null) {
                    // Each token is downloaded in turn with the outer fileType and id.
                    for (String aToken : H5FileDownload.this.token) {
                        download(model, fileType, id, aToken);
                    }
                }

            }

        }

        public void notifyDownload(String filePath) {
            synchronized (queue) {
                queue.add(filePath);
                // notify wakes the single waiting worker, and entries are consumed in insertion
                // order because the worker always removes index 0.
                queue.notify();
                Log.i("ln", "queue:" + queue.get(0));
            }
        }

        public void stopDownload() {

            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }

        }

        // 下载内容的方法
        private void download(String filePath, int fileType, int id, String token) {
            int contenttype = fileType;
            HttpURLConnection http = null;
            String savePath = "";
            File tempFile = null;
            File saveFile = null;
            try {
                String url_filedown;
                String fileHttp;
                // Type 1 uses the image endpoint with type=1 and saves to token.jpg under the
                // image folder. Type 2 uses the file endpoint and saves to token.amr under the
                // voice folder. The folder comes from formatting the path pattern with the user
                // code and the id.
                if (contenttype == 1) {
                    url_filedown = ECloudApp.i().GetProperURL(ProfileManager.profile().getImageDownloadUrl());
                    fileHttp = url_filedown + "/?" + "token=" + token + "&type=1" + new_newUrlSuffix_down();
                    savePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(), id);
                    tempFile = new File(savePath + token + ".jpg");
                    saveFile = new File(savePath);
                    Log.i("ln", "img savepath:" + savePath);
                } else {// 语音等其他文件

                    url_filedown = ECloudApp.i().GetProperURL(ProfileManager.profile().getFileDownloadUrl());
                    fileHttp = url_filedown + "/?" + "token=" + token + new_newUrlSuffix_down();
                    if (contenttype == 2) {
                        savePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(), id);
                        tempFile = new File(savePath + token + ".amr");
                        saveFile = new File(savePath);
                    }
                }
                // The token becomes part of the file name, so the temp file's canonical parent
                // must be exactly the save folder; otherwise onError is reported and nothing is
                // fetched.
                if (tempFile != null && !isDirectChild(tempFile, savePath)) {
                    DBLog.writeLoseMesage("ChatContentDownLoad invalid token:" + token);
                    listener.onError("onError");
                    return;
                }
                Log.i("ln", "savePath:" + savePath);
                Log.i("ln", "fileHttp:" + fileHttp);
                File f = new File(savePath);
                // Creates the save folder and any missing parents before a file is written into
                // it.
                if (!f.exists()) {
                    f.mkdirs();
                }
                boolean isOk = false;
                // Makes up to two attempts. A non-200 code, a missing or non-octet-stream
                // Content-Type, or a missing Content-Disposition moves on to the next attempt; if
                // the last attempt also fails, isOk stays false.
                int errornum = 2; // 错误重试次数
                URL url = new URL(fileHttp);
                while (errornum > 0) {
                    errornum--;
                    if (http != null) {
                        http.disconnect();
                    }
                    http = (HttpURLConnection) url.openConnection();// 取得连接对象
                    HttpURLConnection.setFollowRedirects(false);
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(30000);
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Accept", "*/*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");
                    http.setRequestProperty("Connection", "close");

                    http.connect();
                    int j = http.getResponseCode();
                    if (j == 200) {
                    } else {
                        DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + j);
                        isOk = false;
                        continue;
                    }
                    String contentType = http.getHeaderField("Content-Type");
                    if (TextUtils.isEmpty(contentType)) {
                        continue;
                    }
                    // 文件流
                    if (!contentType.equals("application/octet-stream")) {
                        continue;
                    }
                    // 没有 Content-Disposition 时不下载
                    String disposition = http.getHeaderField("Content-Disposition");
                    if (TextUtils.isEmpty(disposition)) {
                        continue;
                    }
                    // 文件名
                    String fileName = null;
                    Pattern ptl = Pattern.compile(".*filename=(.*)");
                    Matcher mtl = ptl.matcher(disposition.toLowerCase());
                    if (mtl.find()) {
                        fileName = mtl.group(1);
                        URLDecoder.decode(fileName);
                    }
                    // 文件大小
                    int fileSize = http.getContentLength();
                    InputStream inputStream = http.getInputStream(); // 流中读出数据
                    byte[] readBytes = new byte[1024]; // 用来存放数据
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        int len;
                        int respon = 0;
                        while ((len = inputStream.read(readBytes, 0, readBytes.length)) != -1) {
                            fos.write(readBytes, 0, len);
                            respon += len;
                            // Progress is bytes read so far over Content-Length. With 2048 bytes
                            // declared, percent is 50 after the first 1024-byte read. When the
                            // server sends no length, getContentLength returns -1 and no progress
                            // is reported.
                            float pro = Float.valueOf(respon) / fileSize;
                            int percent = (int) (pro * 100);
                            if (fileSize > 0) {
                                listener.onTransferred(percent, percent + ""); // 通知更新进度 progress
                            }
                        }
                    } finally {
                        fos.close();
                        inputStream.close();
                    }
                    tempFile.renameTo(saveFile);
                    isOk = true;
                    break;
                }
                if (http != null) {
                    http.disconnect();
                }
                if (isOk) {
                    listener.onComplete("onComplete");
                } else {
                    listener.onError("onError");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (http != null) {
                    http.disconnect();
                }
                listener.onError("异常onError");
            }
        }

        /**
         * The expected folder is the canonical parent of the prefix plus a dummy name. With the
         * prefix /data/u/7/ that is /data/u/7, so /data/u/7/t1.jpg passes, while a token of ../t1
         * resolves to /data/u/t1.jpg, whose parent differs, and fails.
         */
        private boolean isDirectChild(File file, String dirPrefix) throws IOException {
            File expectedParent = new File(dirPrefix + "x").getCanonicalFile().getParentFile();
            File actualParent = file.getCanonicalFile().getParentFile();
            return expectedParent != null && expectedParent.equals(actualParent);
        }

        private String getExtension(String filename) {
            String ext = "";
            int i = filename.lastIndexOf('.');
            if (i > 0 && i < filename.length() - 1) {
                ext = filename.substring(i).toLowerCase();
            }
            return ext;
        }

        private String getFileName(String filename) {
            String fileName = "";
            int i = filename.lastIndexOf('.');
            if (i > 0 && i < filename.length() - 1) {
                fileName = filename.substring(0, i);
            }
            return fileName;

        }

    }
}
