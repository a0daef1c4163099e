/*
 * Builds one process-wide X509TrustManager that trusts the Android system CA store plus any
 * certificates bundled at /assets/cacerts.pem. The same manager backs the socket factory given to
 * HttpsURLConnections and the re-check of a certificate WebView flagged. Both objects are created
 * lazily on first use and kept in static fields. initSSL and trust each call the ensure methods
 * first, so no separate setup call is needed. Errors are caught and logged, with initSSL leaving
 * the connection untouched and trust returning false.
 */
package com.misarel.httpsec;

import com.evlenor.ecloud.utils.LogHelper;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLManager {
    public final static String TAG = "SSLManager";
    /**
     * Set once by ensureX509TrustManager; non-null means the combined store has already been
     * built.
     */
    private static X509TrustManager mX509TrustManager = null;
    private static SSLSocketFactory mSSLSocketFactory = null;

    /**
     * Debug dump of one certificate; a non-X.509 certificate only gets the header line. The TAG
     * parameter shadows the class constant.
     */
    private static void logCertificate(String TAG, Certificate cert) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
        LogHelper.i(TAG, "################################TAG=" + TAG + "; TYPE=" + cert.getType() + "##################################################");
        if (cert instanceof X509Certificate) {
            X509Certificate X509Cert = (X509Certificate) cert;
            LogHelper.i(TAG, "【所有者　】：" + X509Cert.getSubjectDN());
            LogHelper.i(TAG, "【版本号　】：" + X509Cert.getVersion());
            LogHelper.i(TAG, "【序列号　】：" + X509Cert.getSerialNumber().toString(16));
            LogHelper.i(TAG, "【类型　　】：" + X509Cert.getType());

            LogHelper.i(TAG, "【签发者　】：" + X509Cert.getIssuerDN());
            LogHelper.i(TAG, "【有效期　】：" + X509Cert.getNotBefore());
            LogHelper.i(TAG, "【签名算法】：" + X509Cert.getSigAlgName());

            LogHelper.i(TAG, "【公钥　　】：" + X509Cert.getPublicKey().toString());
            LogHelper.i(TAG, "##################################################################################");
        }
    }

    //########################################### Java处理SSL证书 ###########################################
    private static void ensureX509TrustManager() throws Exception {
        if (mX509TrustManager != null)
            return;

        KeyStore mCAStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty in-memory store that the system and bundled certificates are
        // copied into.
        mCAStore.load(null);

        //初始化Android系统信任的系统证书
        KeyStore sysCa = KeyStore.getInstance("AndroidCAStore");
        sysCa.load(null);
        // System certificates keep their own aliases; aliases with no certificate are skipped.
        for (Enumeration<String> aliases = sysCa.aliases(); aliases.hasMoreElements(); ) {
            String key = aliases.nextElement();
            Certificate c = sysCa.getCertificate(key);
            if (c == null) {
                continue;
            }
            mCAStore.setCertificateEntry(key, c);
        }

        //初始化HTTPS信任的根证书
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Read from the classpath root, so the file must sit under assets/ in the packaged
        // archive. A missing file is only logged, and the store then holds system CAs alone.
        InputStream in = SSLManager.class.getResourceAsStream("/assets/cacerts.pem");
        if (in != null) {
            Collection<X509Certificate> caList = (Collection<X509Certificate>) cf.generateCertificates(in);
            in.close();
            for (X509Certificate ca : caList) {
                // Bundled certificates are keyed by subject DN, so a later one with the same
                // subject replaces an earlier one.
                mCAStore.setCertificateEntry(ca.getSubjectDN().toString(), ca);
            }
        } else {
            LogHelper.e(TAG, "Trust CA Certificates[/assets/cacerts.pem] not found!");
        }

        TrustManagerFactory tmFact = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmFact.init(mCAStore);
        TrustManager[] tms = tmFact.getTrustManagers();
        // Only the first manager is used, and it must be X.509. Otherwise the field stays null and
        // the next call tries again.
        if (tms == null || tms.length < 1 || !(tms[0] instanceof X509TrustManager))
            throw new Exception("Initialise X509TrustManager Faild!");

        mX509TrustManager = (X509TrustManager) tms[0];

        LogHelper.i(TAG, "############################ TrustCARoot[CNT=" + mCAStore.size() + "] ############################");
        // Logs every accepted issuer, adding the issuer DN only when it differs from the subject.
        for (X509Certificate ca : mX509TrustManager.getAcceptedIssuers()) {
            LogHelper.i(TAG, "[CA-SubjectDN]: " + ca.getSubjectDN());
            if (!ca.getSubjectDN().equals(ca.getIssuerDN())) {
                LogHelper.i(TAG, "====[IssuerDN]: " + ca.getIssuerDN());
            }
        }
        LogHelper.i(TAG, "#########################################################################################");
    }

    private static void ensureSSLSocketFactory() throws Exception {
        if (mSSLSocketFactory != null)
            return;

        // Binding the factory to the same trust manager keeps connection checks consistent with
        // trust().
        ensureX509TrustManager();

        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered; null randomness selects the
        // default source.
        sslContext.init(null, new TrustManager[]{mX509TrustManager}, null);
        mSSLSocketFactory = sslContext.getSocketFactory();
    }

    public static void initSSL(HttpURLConnection conn) {
        try {
            ensureSSLSocketFactory();

            // A plain http connection is returned unchanged, though the factory has still been
            // prepared above.
            if (!(conn instanceof HttpsURLConnection))
                return;

            ((HttpsURLConnection) conn).setSSLSocketFactory(mSSLSocketFactory);
        } catch (Exception e) {
            // Any setup failure leaves the connection on its default socket factory.
            e.printStackTrace();
        }
    }

    public static boolean trust(SslCertificate mSslCertificate) {
        try {
            LogHelper.w(TAG, "trust()=>mSslCertificate=" + mSslCertificate);

            ensureX509TrustManager();

            // saveState serialises the certificate into a Bundle. A missing x509-certificate byte
            // entry means there are no encoded bytes to check, which yields false.
            Bundle bundle = SslCertificate.saveState(mSslCertificate);
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes == null)
                return false;

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate mServerCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(bytes));

            // Only the leaf is checked, as a one-element chain, with the auth type taken from its
            // key algorithm (e.g. RSA). A rejection throws and becomes false below.
            mX509TrustManager.checkServerTrusted(new X509Certificate[]{mServerCert}, mServerCert.getPublicKey().getAlgorithm());

            return true;
        } catch (Exception e) {
            Log.e(TAG, "trust", e);
            return false;
        }
    }
}
