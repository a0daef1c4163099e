// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the members the share tool calls.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends an OpenAPI request on a worker thread and reports the reply body. */
public class AsyncWeiboRunner {

    public static void requestAsync(final String url, final WeiboParameters params, final String method,
                                    final RequestListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestMethod(method);
                http.setConnectTimeout(10000);
                http.setDoOutput("POST".equals(method));
                // For GET the params are ignored here and the URL is requested as given, whereas
                // the SDK appends them as a query string.
                if ("POST".equals(method)) {
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = http.getOutputStream()) {
                        out.write(params.encode().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = http.getResponseCode();
                InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                if (code == 200) {
                    listener.onComplete(text);
                } else {
                    listener.onWeiboException(new WeiboException(code + " " + text));
                }
            } catch (Exception e) {
                listener.onWeiboException(new WeiboException(e.getMessage(), e));
            }
        }).start();
    }
}
