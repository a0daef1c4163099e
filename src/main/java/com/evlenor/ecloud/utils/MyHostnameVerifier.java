/*
 * Hostname checks are delegated to HttpsURLConnection's default verifier, so a host passes or
 * fails exactly as it would under the platform's standard HTTPS check.
 */
package com.evlenor.ecloud.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 类:MyHostnameVerifier
 * 描述：自定义主机名验证
 */
public class MyHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
