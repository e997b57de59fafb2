package com.w3i.advertiser;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSL socket factory built on the given trust store; certificates are checked as usual.
 */
public class EasySSLSocketFactory extends SSLSocketFactory {

	public EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
