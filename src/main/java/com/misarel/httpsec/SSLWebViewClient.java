/*
 * WebView client that, when enabled, fetches GET requests itself through HttpURLConnection, so
 * name lookups can use addresses HttpDNS placed in the system cache and TLS uses SSLManager's
 * store. shouldInterceptRequest screens the request, warms the DNS cache and calls request.
 * request copies headers and cookies both ways and follows same-origin redirects by recursion. It
 * throws UnsupportedOperationException for cases it will not serve, so WebView loads those itself.
 * onReceivedSslError lets a page continue only when the sole problem is an untrusted issuer that
 * SSLManager accepts.
 */
package com.misarel.httpsec;

import com.evlenor.ecloud.utils.LogHelper;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class SSLWebViewClient extends WebViewClient {
    private static final String TAG = "SSLWebViewClient";
    /**
     * When false, or below SDK 21, every request is left to WebView.
     */
    private final boolean userHttpDns;

    public SSLWebViewClient(boolean userHttpDns) {
        this.userHttpDns = userHttpDns;
    }

    /**
     * Performs one hop; redirects counts the hops already followed, starting at 0.
     */
    public WebResourceResponse request(WebView view, Map<String, String> headerFields, Uri mUri, int redirects) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) (new URL(mUri.toString())).openConnection();
        // Redirects are followed by hand below, so each hop can store its cookies and be limited
        // to the same origin.
        conn.setInstanceFollowRedirects(false);
        SSLManager.initSSL(conn);

        for (String header : headerFields.keySet()) {
            conn.setRequestProperty(header, headerFields.get(header));
        }

        // Cookies come from WebView's cookie store, and a Cookie entry copied from headerFields is
        // replaced when one exists.
        String sCookie = CookieManager.getInstance().getCookie(mUri.toString());
        if (!TextUtils.isEmpty(sCookie)) {
            conn.setRequestProperty("Cookie", sCookie);
        }
        // getResponseCode sends the request, so TLS and host-name failures surface here as
        // exceptions to the caller.
        int statusCode = conn.getResponseCode();
        Map<String, String> responseHeaders = new ArrayMap();
        String mLocation = null;

        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        Map<String, List<String>> header = conn.getHeaderFields();
        for (String key : header.keySet()) {
            if (TextUtils.isEmpty(key)) continue;
            List<String> values = header.get(key);
            for (String value : values) {
                // ArrayMap keeps one value per key, so for a repeated header only the last value
                // reaches WebView, while every Set-Cookie value is still stored.
                responseHeaders.put(key, value);

                if ("Set-Cookie".equalsIgnoreCase(key)) {
                    mCookieManager.setCookie(mUri.toString(), value);
                }
                if ("Location".equalsIgnoreCase(key)) {
                    mLocation = value;
                }
            }
        }
        // flush persists the cookies just set before the response is handed back.
        mCookieManager.flush();

        String reasonPhrase = conn.getResponseMessage();

        String contentType = conn.getContentType();
        // E.g. "text/html; charset=utf-8" gives mimeType "text/html" and encoding "UTF-8"; with no
        // charset part, encoding is empty.
        StringTokenizer mContentTypeTokenizer = new StringTokenizer((contentType == null ? "" : contentType.toLowerCase()), ";");
        String mimeType = mContentTypeTokenizer.hasMoreTokens() ? mContentTypeTokenizer.nextToken().trim() : "";
        String encoding = mContentTypeTokenizer.hasMoreTokens() ? mContentTypeTokenizer.nextToken().toUpperCase().replaceFirst("CHARSET=", "").trim() : "";

        // Error responses carry their body on the error stream, so the input stream is used only
        // when there is none.
        InputStream mStream = conn.getErrorStream();
        if (mStream == null) mStream = conn.getInputStream();

        //1.非重定向响应，只处理支持的MimeType
        if (statusCode >= 400 || statusCode <= 299) {
            LogHelper.i(TAG, "shouldInterceptRequest()#RESULT=>Success: [" + statusCode + " " + reasonPhrase + "],[" + contentType + "]; url=[" + mUri + "]; mLocation=[" + mLocation + "]");

            // A missing type, media or octet-stream is handed back to WebView, after closing the
            // stream that will not be returned.
            if (TextUtils.isEmpty(mimeType) || mimeType.matches("((video)|(audio)|(application/octet-stream)).*")) {
                if (mStream != null) mStream.close();
                throw new UnsupportedOperationException("[1].Unsupported MimeType[" + mimeType + "]");
            }
        } else {
            if (mStream != null) mStream.close();

            //2.WebView不会自动进行重定向
            if (TextUtils.isEmpty(mLocation) || mUri.toString().equalsIgnoreCase(mLocation) || redirects >= 20) {
                throw new UnsupportedOperationException("[2].Unable to handle redirect[" + statusCode + "] request[" + mUri + "]=>[" + mLocation + "]");
            }
            Uri mUriLocation = Uri.parse(mLocation);
            if (TextUtils.isEmpty(mUriLocation.getHost())) {
                // A Location without a host is rebuilt on the current URI, taking its path and
                // encoded query.
                mUriLocation = mUri.buildUpon().path(mUriLocation.getPath()).encodedQuery(mUriLocation.getEncodedQuery()).build();
            }

            //3.限制只有Scheme+Host+Port都相同的的Location才会自动重定向
            if (!mUri.getHost().equalsIgnoreCase(mUriLocation.getHost()) || !mUri.getScheme().equalsIgnoreCase(mUriLocation.getScheme()) || mUri.getPort() != mUriLocation.getPort()) {
                throw new UnsupportedOperationException("[3].Unable to handle redirect[" + statusCode + "] request[" + mUri + "]=>[" + mLocation + "]");
            }

            LogHelper.i(TAG, "shouldInterceptRequest()#RESULT=>Redirect#AutoRedirect: [" + statusCode + " " + reasonPhrase + "],[" + contentType + "]; url=[" + mUri + "]; mLocation=[" + mLocation + "]");

            // The original request headers are sent again to the new location.
            return request(view, headerFields, mUriLocation, redirects + 1);
        }
        // The constructor with status and reason needs API 21, which the caller checks.
        return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, mStream);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        if (userHttpDns && Build.VERSION.SDK_INT >= 21) {
            Uri mUri = request.getUrl();

            // Only GET is served here; other methods go back to WebView.
            if (!"GET".equalsIgnoreCase(request.getMethod()))
                return super.shouldInterceptRequest(view, request);

            String mPath = mUri.getPath();
            //无路径或视频、压缩包等文件交由WebView自行加载
            if (mPath == null || mPath.matches(".+[.]((avi)|(zip)|(tar)|(mp4)|(mp3)|(exe))?")) {
                return super.shouldInterceptRequest(view, request);
            }

            // When HttpDNS cannot resolve the host, WebView loads the page normally. On success
            // the addresses are already in the system cache for the connection below.
            if (!HttpDNS.preLoad(mUri.toString()))
                return super.shouldInterceptRequest(view, request);


            try {
                Map<String, String> headerFields = request.getRequestHeaders();

                return request(view, headerFields, mUri, 0);
            } catch (UnsupportedOperationException e) {
                LogHelper.i(TAG, "shouldInterceptRequest()#RESULT=>Skip#" + e.getMessage());

                return super.shouldInterceptRequest(view, request);
            } catch (SSLException e) {
                LogHelper.e(TAG, "shouldInterceptRequest()#RESULT=>SSLHandshake ERROR:" + e.getMessage(), e);

                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("<body><h1>[1]该网页证书错误，已取消加载！</h1></body>".getBytes(Charset.forName("UTF-8"))));
            } catch (Exception e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    // Host-name mismatch is recognised by message text and also gets the error
                    // page; other failures are logged and fall through to WebView.
                    Matcher mMatcher = Pattern.compile("Hostname.+was not verified", Pattern.CASE_INSENSITIVE).matcher(e.getMessage());
                    if (mMatcher.find()) {
                        return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("<body><div style='font-size:14px'>[1]该网页证书错误，已取消加载！</div></body>".getBytes(Charset.forName("UTF-8"))));
                    }
                }

                LogHelper.e(TAG, "shouldInterceptRequest()#RESULT=>ERROR:" + e.getMessage(), e);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
        //先验证是否信任
        if (isOnlyUntrusted(error) && SSLManager.trust(error.getCertificate())) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
            view.loadData("<body><div style='font-size:14px'>[2]该网页证书错误，已取消加载！</div></body>", "text/html", "UTF-8");
        }
    }

    /**
     * True only when SSL_UNTRUSTED is set and none of the name, date or invalid flags are.
     */
    private static boolean isOnlyUntrusted(SslError error) {
        return error.hasError(SslError.SSL_UNTRUSTED)
                && !error.hasError(SslError.SSL_IDMISMATCH)
                && !error.hasError(SslError.SSL_EXPIRED)
                && !error.hasError(SslError.SSL_NOTYETVALID)
                && !error.hasError(SslError.SSL_DATE_INVALID)
                && !error.hasError(SslError.SSL_INVALID);
    }
}
