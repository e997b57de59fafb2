/*
 * Follows HTTP redirects for one Uri off the UI thread and hands the final address, as a string,
 * to a listener. doInBackground calls getRedirectLocation hop by hop. That method sends a HEAD
 * request with automatic redirects turned off and reads the Location header. The loop ends when no
 * header comes back, an address repeats or the task is cancelled. Each instance creates its own
 * HTTP client with an extra RTSP scheme registered, and the optional user agent is set on every
 * hop.
 */
package com.w3i.offerwall.task_;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.w3i.offerwal.interfaces.OnTaskCompletedListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A task that resolves an {@code Uri} by following all HTTP redirects
 * locating the entity.
 */
public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {
	private static final String TAG = "HttpRedirectResolver";
	
    public static final String LOCATION_HEADER = "location";
    
    public static final String USER_AGENT_HEADER = "User-Agent";
    
	/**
	 * Port bound to the RTSP scheme registered in the constructor.
	 */
	public static final int RTSP_PORT = 554;

	public static final String RTSP_PROTOCOL = "rtsp";
	
    private final DefaultHttpClient client;
    
    private final String userAgent;
    private OnTaskCompletedListener  taskCompletedListener = null;
    
    public HttpRedirectResolver(OnTaskCompletedListener taskListener) {
        // With no user agent, hops go out without a User-Agent header set here.
        this(null, taskListener);
    }
    
    public HttpRedirectResolver(String userAgent, OnTaskCompletedListener taskListener) {
        Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
    	this.userAgent = userAgent;
    	this.taskCompletedListener = taskListener;
        this.client = new DefaultHttpClient();

        // Register the RTSP scheme explicitly.
	    Scheme s = new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT);
	    client.getConnectionManager().getSchemeRegistry().register(s);
    }
    
    
	private Uri getRedirectLocation(Uri uri) throws URISyntaxException, IOException {
    	
    	// An RTSP address is treated as final without any request, so the loop stops on it and it
    	// becomes the result.
    	if (uri.getScheme().equals(RTSP_PROTOCOL)) {
    		return null;
    	}
    	
        HttpHead head = new HttpHead(uri.toString());
        if (userAgent != null) {
            head.setHeader(USER_AGENT_HEADER, userAgent);
        }
        // Turned off per request so the client returns the 3xx response itself instead of
        // following it, which exposes each hop's Location header.
        HttpClientParams.setRedirecting(head.getParams(), false);
        HttpResponse response = client.execute(head);
        // A response without Location, such as a plain 200, ends the chain.
        Header locationHeader = response.getFirstHeader(LOCATION_HEADER);
        if (locationHeader == null) {
            return null;
        } else {
            // The header value is parsed as given and becomes the next address to probe.
            return Uri.parse(locationHeader.getValue());
        }
    }
    
    
	@Override
	protected Uri doInBackground(Uri... params) {
        // An empty call yields null; more than one Uri is rejected, since only params[0] is
        // resolved.
        if (params.length == 0) {
            return null;
        } else if (params.length > 1) {
            throw new IllegalStateException("only one uri can be processed at a time");
        }
        Uri uri = params[0];
        Log.d(TAG, "resolving uri: " + uri);
        // Holds the last non-null hop. The loop runs until a hop has no Location header, or leads
        // back to an address already seen, so a redirect cycle ends there.
        Uri lastValid = uri;
        Set<Uri> seen = new HashSet<Uri>();
        while (uri != null && seen.add(uri)) {
            // Checked before each hop so a cancelled task sends no further requests.
            if (isCancelled()) return null;
            
            try {
                uri = getRedirectLocation(uri);
            } catch (Exception e) {
                Log.e(TAG, "could not get redirect for uri: " + uri, e);
                // An error on any hop discards the whole chain instead of returning the last
                // address reached.
                return null;
            }
            if (uri != null) {
                Log.d(TAG, "found redirect: " + uri);
                lastValid = uri;
            }
        }
        // Example: a→b→c with no Location on c returns c; a→b→a stops when a is seen again and
        // returns a, the last hop recorded.
        return isCancelled() ? null : lastValid;
    }
   

	@Override
	protected void onPostExecute(Uri result) {
		if (this.taskCompletedListener != null) {
			// A null result, from no input or an error on any hop, reaches the listener as a null
			// string.
			taskCompletedListener.onTaskCompleted(result != null ? result.toString() : null);
		}
		
		super.onPostExecute(result);
	}
}
