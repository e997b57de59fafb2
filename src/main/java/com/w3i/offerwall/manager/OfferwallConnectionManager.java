package com.w3i.offerwall.manager;

import environment.SystemParameters;

import android.content.Context;

import com.w3i.advertiser.EasySSLSocketFactory;
import com.w3i.offerwall.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HTTP;

/**
 * This manager will implement an HTTP/HTTPS connection, it will send requests and returns responses, in JSON format.
 * This will use apache DefaultHTTPclient.
 */
public class OfferwallConnectionManager {

  /**
   * Returns an empty keystore of the platform default type, because load with a null stream
   * initializes it empty. Returns null if any step fails; failures are logged and reported, not
   * thrown.
   */
  private static KeyStore getDefaultKeyStore() {
    KeyStore keyStore = null;
    try {
      keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
    } catch (KeyStoreException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (NoSuchAlgorithmException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (CertificateException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (IOException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    }
    return(keyStore);
  }

  /**
   * Returns null if construction fails. The exception is logged and reported, not rethrown.
   */
  private static SSLSocketFactory getSSLSocketFactory(KeyStore keyStore) {
    EasySSLSocketFactory factory = null;
    try {
      factory = new EasySSLSocketFactory(keyStore);

    } catch (KeyManagementException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (NoSuchAlgorithmException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (KeyStoreException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    } catch (UnrecoverableKeyException e) {
      Log.e("Exception caught in OfferWallConnectionManager in getDefaultKeystore: " + e);
      SystemParameters.handleException(e);
    }
    return factory;
  }

  

  /**
   * This method returns request-response data as a String from server.
   * 
   * @param url - URL of the server
   * @param requestBody - JSON string of request data
   * @return response - String object consisting of response data.
   * @throws ClientProtocolException 
   * @throws IOException 
   */
  public static String getServerResponse(Context ctx, String url, String requestBody) throws ClientProtocolException, IOException {
      // Posts requestBody as a UTF-8 JSON entity and returns the body only for status 200. Any
      // other status returns null, so callers must handle a null result as well as IOException.
      SSLSocketFactory socketFactory;
      HttpClient httpClient;
      BasicHttpResponse httpResponse;
      
      Log.i("Request url :-" + url);
      Log.i("Request Body:-" + requestBody);

      // A null keystore aborts the call before any network use. SSLException is an IOException, so
      // this failure travels through the declared throws clause.
      KeyStore keyStore = getDefaultKeyStore();
      
      if(keyStore == null) {
        throw new SSLException("Unable to access valid KeyStore. Aborting request.");
      }
      
      socketFactory = SSLSocketFactory.getSocketFactory();
      
      if(socketFactory == null) {
        throw new SSLException("Unable to initialize SocketFactory.  Aborting request.");
      }
      
      // The registry maps http to port 80 and https to 443, using the socket factory checked above
      // for https. SingleClientConnManager manages one connection, and a new client is built on
      // every call.
      X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      DefaultHttpClient paramsClient = new DefaultHttpClient();
      socketFactory.setHostnameVerifier(hostnameVerifier);
      schemeRegistry.register(new Scheme("http", PlainSocketFactory
          .getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", socketFactory, 443));
      SingleClientConnManager mgr = new SingleClientConnManager(paramsClient
          .getParams(), schemeRegistry);
      // paramsClient only supplies the default parameters shared by the connection manager and the
      // client that sends the request.
      httpClient = new DefaultHttpClient(mgr, paramsClient.getParams());

      HttpPost httpPost = new HttpPost(url);
      StringEntity entityStringJSON = null;
      try {
        // If UTF-8 encoding fails, the entity stays null and the post goes out with no body.
        entityStringJSON = new StringEntity(requestBody, HTTP.UTF_8);
      } catch (UnsupportedEncodingException e) {
        Log.e("Exception caught in OfferWallConnectionManager in getServerResponse: " + e);
        SystemParameters.handleException(e);
      }
      httpPost.setHeader("Content-Type", "application/json");
      httpPost.setHeader("Accept", "application/json");
      httpPost.setEntity(entityStringJSON);
      httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
      Log.i("httpResponse Status Code= " +httpResponse.getStatusLine().getStatusCode());
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String responseString = null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream is = httpResponse.getEntity().getContent();
        byte buffer[] = new byte[512];
        int len = 0;
        // Reads in 512-byte chunks until read returns a non-positive count; -1 marks end of
        // stream. The whole body is decoded as UTF-8 once at the end, so no character is split
        // between two chunks.
        while ((len = is.read(buffer, 0, buffer.length)) > 0) {
          body.write(buffer, 0, len);
        }
        responseString = body.toString(HTTP.UTF_8);
        Log.i("Response:-" + responseString);
        return responseString;
      }
      return null;
  }
  
  /**
   * This method returns request-response data as a String from server.
   * 
   * @param url - URL of the server
   * @param requestBody - JSON string of request data
   * @return response - String object consisting of response data.
   * @throws ClientProtocolException 
   * @throws IOException 
   */
  public static String getServerResponse(String url, String requestBody) throws ClientProtocolException, IOException {
    // Passes null as the context. The three-argument version never reads it.
    return(getServerResponse(null, url, requestBody));
  }
  
  /**
   * Sends an HTTP GET request to the given URL; failures are only logged.
   * @param url - URL to request.
   */
  public static void httpGetAction(String url){
    // Fire-and-forget: a null URL returns at once. Malformed URLs and network errors are only
    // logged at debug level, and the response is discarded.
    if (url == null) {
      Log.d("OfferwallConnectionManager.httpGetAction(String URL) -> Invalid URL");
      return;
    }
    DefaultHttpClient httpClient = null;
    try {
      httpClient = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(new URI(url));
      httpClient.execute(httpGet);
    } catch (ClientProtocolException e) {
      Log.d("OfferwallConnectionManager: cought an exception while executing http GET "
          + e.getMessage());
    } catch (URISyntaxException e) {
      Log.d("OfferwallConnectionManager: cought an exception while executing http GET "
          + e.getMessage());
    } catch (IOException e) {
      Log.d("OfferwallConnectionManager: cought an exception while executing http GET "
          + e.getMessage());
    }
  }
    
}
