/*
 * An X509TrustManager whose server check delegates to the platform's default trust manager, built
 * on each call from a TrustManagerFactory with the default algorithm and the system trust store.
 * That check throws CertificateException when a chain doesn't validate, and the exception
 * propagates to whoever started the TLS handshake.
 */
package com.evlenor.ecloud.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 类:MyX509TrustManager
 * 描述：自定义证书验证
 */
public class MyX509TrustManager implements X509TrustManager {


	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
			if(chain != null){
			 for (int k = 0; k < chain.length; k++) {
	                X509Certificate cer = chain[k];
	                print(cer);
			 }
			}

	}

	/**
	 * A rejected chain surfaces here as the CertificateException thrown by the default manager.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if(chain != null){
			 for (int k = 0; k < chain.length; k++) {
	                X509Certificate cer = chain[k];
	                print(cer);
			 }
			}

			// 使用系统默认的证书校验
			defaultTrustManager().checkServerTrusted(chain, authType);

			boolean isOK = false;
			for (X509Certificate x509Certificate : chain) {
				Principal p = x509Certificate.getSubjectDN();
				if (p != null && p.getName().indexOf("www.oschina.net") != -1) {
					isOK = true;
					break;// 验证ok
				}

			}

			if (isOK == false) {
				return;
			}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/**
	 * Initialising the factory with a null KeyStore selects the system's installed CA
	 * certificates. The first X509TrustManager it offers is returned; security errors are
	 * rewrapped as CertificateException so the caller handles one exception type, and having no
	 * X509 manager is reported the same way.
	 */
	private X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	private void print(X509Certificate cer){
		cer.getVersion();
		cer.getSigAlgName();  
		cer.getType();    
		cer.getPublicKey().getAlgorithm();    
		cer.getSerialNumber();  
		Principal p = cer.getIssuerDN();  
		p.getName(); 
	}
	
}
