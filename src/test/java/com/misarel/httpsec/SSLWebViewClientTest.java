/*
 * Runs SSLWebViewClient.shouldInterceptRequest against a small HTTP server on a loopback port,
 * reached through a host name that the HttpDNS cache is primed to resolve to loopback. Each test
 * starts a fresh server thread that answers one request per connection: /login returns 200 with a
 * lower-case set-cookie header, and /a and /b send 302s to each other. The tests expect the client
 * to return the fetched page and store its cookie, and to return null for the redirect loop.
 */
package com.misarel.httpsec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/** Pages that the web view client loads itself: same-origin redirects and cookies. */
@RunWith(RobolectricTestRunner.class)
public class SSLWebViewClientTest {
    private ServerSocket server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // the address that the HTTP DNS service gives for the host
        Field cache = HttpDNS.class.getDeclaredField("mDomainCache");
        // The cache field is private and static, so it is reached by reflection and read with a
        // null target.
        cache.setAccessible(true);
        ((Map<String, String>) cache.get(null)).put("chat.example", "127.0.0.1");
        // /login sets a cookie; /a and /b redirect to each other
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
                    // Only the path from the request line is used; the header lines after it are
                    // skipped up to the blank line that ends them.
                    String path = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) { }
                    String head = path.equals("/login") ? "200 OK\r\nContent-Type: text/html\r\nset-cookie: sid=42"
                            : "302 Found\r\nLocation: " + (path.equals("/a") ? "/b" : "/a");
                    // Content-Length 2 matches the body "ok", and Connection: close tells the
                    // client the socket ends after this response.
                    s.getOutputStream().write(("HTTP/1.1 " + head + "\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(UTF_8));
                } catch (Exception e) {
                    // accept throws once tearDown closes the socket, which ends the thread.
                    return;
                }
            }
        }).start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private WebResourceResponse load(String url) {
        // The view argument is null, so the client must work from the request alone: a main-frame
        // GET with no headers.
        return new SSLWebViewClient(true).shouldInterceptRequest(null, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    @Test
    public void aCookieInLowerCaseIsKept() {
        String url = "http://chat.example:" + server.getLocalPort() + "/login";
        assertEquals(200, load(url).getStatusCode());
        assertEquals("sid=42", CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void redirectsBetweenTwoPagesAreLeftToTheWebView() {
        assertNull(load("http://chat.example:" + server.getLocalPort() + "/a"));
    }
}
