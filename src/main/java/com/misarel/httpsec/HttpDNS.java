/*
 * Resolves host names to IPv4 addresses by querying a fixed HTTP DNS endpoint instead of the
 * system resolver. It then writes those addresses into the platform's private InetAddress cache
 * via reflection, so later ordinary lookups for that host get them. preLoad pulls the host out of
 * a URL and calls domainToIp. domainToIp keeps a process-wide map of host to the raw
 * semicolon-separated answer, so the network is queried once per host, and on every call it pushes
 * the addresses through cacheSystemDns. cacheSystemDns picks one of three reflective writers by
 * SDK level, since the cache's location and put signature differ between them, and failures are
 * logged rather than thrown.
 */
package com.misarel.httpsec;

import com.evlenor.ecloud.utils.LogHelper;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDNS {
    private static final String TAG = "HttpDNS";

    private static Pattern mPattern = Pattern.compile("https?://([a-zA-Z0-9.\\-]+)[\\s\\S]*", Pattern.CASE_INSENSITIVE);
    private static HashMap<String, String> mDomainCache = new HashMap();

    /**
     * 预加载域名解析
     */
    public static boolean preLoad(String mUrl) {
        // matches() requires the entire URL to fit, so input without an http or https scheme
        // returns false here.
        Matcher mMatcher = mPattern.matcher(mUrl);
        if (!mMatcher.matches()) {
            return false;
        }
        String domainName = mMatcher.group(1);
        String[] ip = domainToIp(domainName);
        // True only when at least one address came back, because domainToIp answers every failure
        // with an empty array.
        return ip.length > 0;
    }

    public static String[] domainToIp(String domainName) {
        try {
            if (domainName == null || domainName.equals("")) {
                return new String[0];
            }

            // A dotted-quad literal (1 to 3 digits per part, values not range-checked) is returned
            // as is, skipping both the query and the system-cache write.
            if (domainName.matches("[0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}")) {
                return new String[]{domainName};
            }

            if (!mDomainCache.containsKey(domainName)) {
                // The host is appended unencoded as the dn parameter, and the reply body is read
                // as addresses joined by semicolons.
                String mReqUrl = "http://119.29.29.29/d?dn=" + domainName;
                LogHelper.i(TAG, "mReqUrl=" + mReqUrl);
                HttpURLConnection conn = (HttpURLConnection) (new URL(mReqUrl)).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(false);
                conn.setDoInput(true);

                ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
                BufferedInputStream responseIn = null;
                try {
                    int mResponseCode = conn.getResponseCode();
                    // A non-200 status jumps to the outer catch, so nothing is cached and an empty
                    // array is returned.
                    if (mResponseCode != 200) {
                        throw new Exception(TAG + "服务器异常：HttpCode=" + mResponseCode);
                    }

                    responseIn = new BufferedInputStream(conn.getInputStream());
                    byte[] buff = new byte[1024];
                    int len = 0;
                    // read returns -1 at end of stream, which the > 0 test also treats as the end.
                    while ((len = responseIn.read(buff)) > 0) {
                        responseOut.write(buff, 0, len);
                    }
                } finally {
                    if (responseIn != null) {
                        responseIn.close();
                    }
                    // Runs even when the status check throws, so the connection is released on
                    // both paths.
                    conn.disconnect();
                }

                String responseText = responseOut.toString("UTF-8").trim();
                LogHelper.i(TAG, "responseText=" + responseText);
                // An empty body is rejected before caching, so a later call queries the server
                // again.
                if (responseText == null || responseText.equals("")) {
                    throw new Exception(TAG + "服务器无法解析域名：domainName=" + domainName);
                }

                // 缓存解析结果，避免重复查服务器
                mDomainCache.put(domainName, responseText);
            }

            String ip = mDomainCache.get(domainName);
            if (ip == null) {
                throw new Exception(TAG + "解析域名失败：domainName=" + domainName);
            }

            // One address gives a one-element array. The system cache is rewritten on every call,
            // even when the answer comes from the map.
            String[] retIP = ip.split(";");
            cacheSystemDns(domainName, retIP);
            LogHelper.i(TAG, "" + TAG + ".domainToIp()#SUCCESS=> [" + domainName + "#(" + ip + ")]");

            return retIP;
        } catch (Exception e) {
            LogHelper.e(TAG, "" + TAG + ".domainToIp()#FAILD", e);
        }
        return new String[0];
    }

    public static void cacheSystemDns(String hostName, String[] sIpArray) {
        try {
            List<InetAddress> ipList = new ArrayList<InetAddress>();

            for (int i = 0; i < sIpArray.length; i++) {
                // Entries that do not split into exactly four parts, such as IPv6 text, are
                // skipped.
                String[] ipPart = sIpArray[i].split("[.]");
                if (ipPart.length != 4) {
                    continue;
                }
                byte[] ipBuf = new byte[4];

                // Each part is masked to its low 8 bits, so "300" becomes 44 rather than failing.
                // A non-numeric part throws NumberFormatException, which aborts the whole write
                // into the catch below.
                ipBuf[0] = (byte) (Integer.parseInt(ipPart[0]) & 0xFF);
                ipBuf[1] = (byte) (Integer.parseInt(ipPart[1]) & 0xFF);
                ipBuf[2] = (byte) (Integer.parseInt(ipPart[2]) & 0xFF);
                ipBuf[3] = (byte) (Integer.parseInt(ipPart[3]) & 0xFF);

                ipList.add(InetAddress.getByAddress(ipBuf));
            }

            // Levels are checked from newest down. Below level 8 nothing is written, though the
            // list is still logged.
            if (Build.VERSION.SDK_INT >= 24) {
                dns24(hostName, ipList.toArray(new InetAddress[0]));
            } else if (Build.VERSION.SDK_INT >= 21) {
                dns21(hostName, ipList.toArray(new InetAddress[0]));
            } else if (Build.VERSION.SDK_INT >= 8) {
                dns8(hostName, ipList.toArray(new InetAddress[0]));
            }
            LogHelper.i(TAG, "" + TAG + ".cacheSystemDns()=>InetAddressList#" + ipList);
        } catch (Exception e) {
            LogHelper.e(TAG, "" + TAG + ".writeSystemDnsCache()=>FAILD#", e);
        }
    }

    //Android 7.0 处理DNS缓存的方式
    private static void dns24(String hostName, InetAddress[] ipArray) throws Exception {
        // From level 24 on, the cache is reached in two hops: the static impl field of
        // InetAddress, then that object's addressCache.
        Field implField = InetAddress.class.getDeclaredField("impl");
        implField.setAccessible(true);
        Object impl = implField.get(null);

        Field fieldAddressCache = impl.getClass().getDeclaredField("addressCache");
        fieldAddressCache.setAccessible(true);
        Object cacheObject = fieldAddressCache.get(impl);
        Class cacheClass = cacheObject.getClass();

        Method putMethod = cacheClass.getDeclaredMethod("put", new Class[]{String.class, int.class, InetAddress[].class});
        putMethod.setAccessible(true);
        // The int argument is passed as 0. If this three-argument put does not exist,
        // NoSuchMethodException reaches cacheSystemDns's catch and only a log line results.
        putMethod.invoke(cacheObject, hostName, 0, ipArray);
    }

    //Android 5.0 处理DNS缓存的方式
    private static void dns21(String hostName, InetAddress[] ipArray) throws Exception {
        Field fieldAddressCache = InetAddress.class.getDeclaredField("addressCache");
        fieldAddressCache.setAccessible(true);
        // Here addressCache is read as a static field of InetAddress itself, unlike dns24.
        Object cacheObject = fieldAddressCache.get(null);
        Class cacheClass = cacheObject.getClass();

        Method putMethod = cacheClass.getDeclaredMethod("put", new Class[]{String.class, int.class, InetAddress[].class});
        putMethod.setAccessible(true);
        putMethod.invoke(cacheObject, hostName, 0, ipArray);
    }

    //android 4及以下处理DNS缓存的方式
    private static void dns8(String hostName, InetAddress[] ipArray) throws Exception {
        Field fieldAddressCache = InetAddress.class.getDeclaredField("addressCache");
        fieldAddressCache.setAccessible(true);
        Object cacheObject = fieldAddressCache.get(null);
        Class cacheClass = cacheObject.getClass();

        // The put looked up here takes no int argument, unlike the two newer writers.
        Method putMethod = cacheClass.getDeclaredMethod("put", new Class[]{String.class, InetAddress[].class});
        putMethod.setAccessible(true);
        putMethod.invoke(cacheObject, hostName, ipArray);
    }

    /**
     * Sets JVM-wide system properties, so they affect the whole process, not one connection.
     */
    public static void proxy(String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", "" + port);
    }

    /**
     * Runs preLoad once on a fixed sample URL.
     */
    public static void main(String[] args) {
        String mUrl = "https://www.baidu.com/s?wd=silverlight&rsv_spt=1&rsv_iqid=0xc2a345b80002676e&issp=1&f=8&rsv_bp=1&rsv_idx=2&ie=utf-8&rqlang=cn&tn=baiduhome_pg&rsv_enter=1&oq=slv&rsv_t=3195eB%2F79fT4Ah7RZhPIzOWK7aeOEpMdcMMzB1sa%2BVJgDR04NSAT%2BghY1%2FB9I5UrZuqn&rsv_pq=f80a7d4b000247bb&rsv_sug1=24&rsv_sug7=100&rsv_sug3=16&sug=silverlight&rsv_n=1&bs=slv";

        System.out.println("####################start=" + mUrl);

        HttpDNS.preLoad(mUrl);
    }
}
