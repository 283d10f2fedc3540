/*
 * Runs one HTTP GET through an Apache HttpClient. The constructor sets the timeouts, and fetch
 * keeps the response entity only for a 200 status. readEntityString decodes that entity as UTF-8,
 * and close releases the entity and the client. Calls must come in that order, because close sets
 * the client to null.
 */
package app.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/** generic and simple http session **/
public class HttpSession {
	private DefaultHttpClient client;
	private InputStream stream = null;
	private HttpEntity entity = null;
	private String userAgent;

	/** Creates a new http session **/
	public HttpSession() {
		BasicHttpParams params = new BasicHttpParams();
		// Connecting gives up after 3000 ms, and a read blocks at most 8000 ms waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		client = new DefaultHttpClient(params);
	}

	/** close this session **/
	public void close(){
		if (stream != null) {
			try {
				stream.close();
				stream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// consumeContent reads out what remains of the body, so the connection is released before
		// the manager shuts down.
		if (entity != null) {
			try {
				entity.consumeContent();
				entity = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (client != null){
			client.getConnectionManager().shutdown();
			// Clearing the field makes a second close skip this step.
			client = null;
		}
	}

	/**
	* Fetches contents from the given URL.
	* Use "readEntityString" to read the content.
	* @param url the URL to fetch.
	**/
	public void fetch(String url){
		try {
			HttpGet get = new HttpGet(url);
			if (userAgent != null) get.setHeader("User-Agent", userAgent);
			HttpResponse response = client.execute(get);
			StatusLine status = response.getStatusLine();
			// A status such as 204 or 404 returns early with entity left null, so readEntityString
			// then yields null.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				Log.e("BONUSPACK","Invalid response from server: " + status.toString());
				return;
			}
			entity = response.getEntity();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/** @return the raw content of a response **/
	public String readEntityString(){
		try {
			// With no entity, control falls through to the final return null.
			if (entity != null)
				return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e){
			e.printStackTrace();
		}
		return null;
	}

}
