package com.w3i.advertiser;

import environment.SystemParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHttpResponse;

/**
 * Executes the HTTP Post request.
 */
public class HttpConnectionManager {

	/**
	 * Executes the Post call with a ClientConnectionManager.
	 * 
	 * @param url The URL to POST the request to.
	 * @param requestBody The formatted request body.
	 * @return A formatted JSON string from the server.
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SSLException
	 */
	public String executeServerRequest(String url, String requestBody)
			throws ClientProtocolException, IOException, SSLException {
		// The connection manager is built first, so a missing key store or socket factory aborts
		// with SSLException before anything is sent. The status code is only logged, and the body
		// is returned for any status.
		ClientConnectionManager connManager = getConnectionManager();
		HttpPost post = populatePost(url, requestBody);
		BasicHttpResponse response = executePost(connManager, post);
		StringBuilder stringBuilder = getResponseAsString(response);
		
		Log.i("==============Result==============");
		Log.i("Response is: " + response.getStatusLine().toString());
		Log.i("Response is: " + stringBuilder.toString());
		
		return stringBuilder.toString();
	}

	/**
	 * Executes the HTTP Post request using an HTTP Post and
	 * ClientConnectionManager.
	 * 
	 * @param connectionManager
	 *            Provides functionality for managing client connections.
	 * @param httpPost
	 *            The request to be executed.
	 * @return The response after execution
	 * @throws ClientProtocolException
	 *             Represents a problem encountered during the HTTP protocol
	 *             execution process.
	 * @throws IOException
	 *             Signals that an I/O exception of some sort has occurred.
	 */
	private BasicHttpResponse executePost(
			ClientConnectionManager connectionManager, HttpPost httpPost)
			throws ClientProtocolException, IOException {
		// The first client only supplies default HTTP parameters. The request runs on a client
		// bound to the given connection manager.
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		HttpClient httpclient = new DefaultHttpClient(connectionManager,
				defaultHttpClient.getParams());
		return (BasicHttpResponse) (httpclient.execute(httpPost));
	}

	/**
	 * Configures and returns a ClientConnectionManage object.
	 * 
	 * @return The configured ClientConnectionManager.
	 * @throws SSLException
	 *             Thrown when a SSL error occurrs.
	 */
	private ClientConnectionManager getConnectionManager() throws SSLException {
		KeyStore keyStore = null;
		SSLSocketFactory sslSocketFactory = null;
		ClientConnectionManager clientConnectionManager = null;

		keyStore = getDefaultKeyStore();
		// getDefaultKeyStore logs its errors and returns null instead of throwing, so null here
		// means loading failed.
		if (keyStore == null) {
			throw new SSLException(
					"Unable to access valid KeyStore. Aborting request.");
		}
		sslSocketFactory = getSSLSocketFactory(keyStore);
		if (sslSocketFactory == null) {
			throw new SSLException(
					"Unable to initialize SocketFactory.  Aborting request.");
		}

		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		sslSocketFactory.setHostnameVerifier(hostnameVerifier);

		// Plain http on port 80 stays registered next to https on port 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// A SingleClientConnManager holds one connection, and each request builds its own.
		clientConnectionManager = new SingleClientConnManager(
				defaultHttpClient.getParams(), schemeRegistry);

		// This also sets the process-wide default verifier for every HttpsURLConnection, not just
		// for this client.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		return clientConnectionManager;
	}

	/**
	 * Gets the default SSL KeyStore.
	 * 
	 * @return The default KeyStore.
	 */
	private KeyStore getDefaultKeyStore() {
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and a null password creates an empty key store.
			keyStore.load(null, null);
		} catch (KeyStoreException e) {
			Log.e("Exception caught: " + e);
		} catch (NoSuchAlgorithmException e) {
			Log.e("Exception caught: " + e);
		} catch (CertificateException e) {
			Log.e("Exception caught: " + e);
		} catch (IOException e) {
			Log.e("Exception caught: " + e);
		}
		return keyStore;
	}

	/**
	 * Builds a string from the HttpResponse passed in.
	 * 
	 * @param response
	 *            the HttpResponse from the server.
	 * @return The StringBuilder that contains the server's response.
	 * @throws IllegalStateException
	 *             Signals that a method has been invoked at an illegal or
	 *             inappropriate time.
	 * @throws IOException
	 *             Signals that an I/O exception of some sort has occurred.
	 */
	private StringBuilder getResponseAsString(BasicHttpResponse response)
			throws IllegalStateException, IOException {
		InputStream inputStream = response.getEntity().getContent();
		// The request accepts gzip, so a gzip-encoded body is unpacked before it is read.
		Header contentEncoding = response.getEntity().getContentEncoding();
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			inputStream = new GZIPInputStream(inputStream);
		}
		StringBuilder stringBuilder = new StringBuilder();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int numBytesRead;

		// Builds the response string; the whole body is decoded at once, so no character is
		// split between two reads.
		while ((numBytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
			body.write(buffer, 0, numBytesRead);
		}
		stringBuilder.append(body.toString("UTF-8"));
		return stringBuilder;
	}

	/**
	 * Gets the platform's default SSLSocketFactory, which validates server
	 * certificates against the system trust store.
	 * 
	 * @param keyStore
	 *            the KeyStore obtained for the request.
	 * @return The SSLSocketFactory.
	 */
	private SSLSocketFactory getSSLSocketFactory(KeyStore keyStore) {
		return SSLSocketFactory.getSocketFactory();
	}

	/**
	 * Populates the HttpPost object with all required parameters.
	 * 
	 * @param url
	 *            The URL to be posted to.
	 * @param requestBody
	 *            The string that contains all data to be posted.
	 * @return The configured HttpPost object.
	 */
	private HttpPost populatePost(String url, String requestBody) {
		// If UTF-8 encoding fails, the post is returned with no headers and no body.
		HttpPost httpPost = new HttpPost(url);
		
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(requestBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Exception caught: " + e);
			SystemParameters.handleException(e);
		}
		if (postEntity != null) {
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Accept-Encoding", "gzip");
			
			httpPost.setEntity(postEntity);
		}
		
		return httpPost;
	}
}
