/*
 * Performs one blocking request to the backend per call and parses the reply; ServerCompetition
 * calls it from run() on a MyService thread. Both methods build a fresh DefaultHttpClient with its
 * own timeouts and send the name/value pairs to the static url. They read the whole body as UTF-8
 * and shut the client down in finally, so no connection outlives the call, even when it throws.
 */
package com.quasatro.api;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The one way to the HTTP backend: the Server* classes send their route, action and parameters as a
 * GET query to url (a password as a POST form instead) and read the reply as one JSON object.
 */
public class HttpHelper {
	/**
	 * The backend's base URL, the one place that names it. It is read from the system property
	 * "football.api" once; the start and the tests may also set the field before the first request.
	 */
	public static String url = System.getProperty("football.api", "http://127.0.0.1:8080/api");

	/**
	 * Sends the parameters URL-encoded (UTF-8) and returns the reply parsed as a JSONObject. Any
	 * network or parse error is thrown to the caller, which reports it as a failure.
	 */
	public static JSONObject httpGet(List<BasicNameValuePair> params) throws Exception {
		// A new client per call shares no connections or cookies between requests.
		HttpClient client = new DefaultHttpClient();
		// Values are milliseconds: up to 15000 to connect, and up to 30000 of inactivity while
		// waiting for data.
		client.getParams().setParameter("http.connection.timeout", 15000);
		client.getParams().setParameter("http.socket.timeout", 30000);
		try {
			HttpGet get = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			HttpResponse response = client.execute(get);
			// The HTTP status is not looked at. Whatever body comes back must parse as a JSON
			// object, or a JSONException is thrown to the caller.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * As httpGet, but sends the parameters as a URL-encoded (UTF-8) form in a POST body, so that a
	 * password stays out of the URL.
	 */
	public static JSONObject httpPost(List<BasicNameValuePair> params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 15000);
		client.getParams().setParameter("http.socket.timeout", 30000);
		try {
			// No query string is added; every pair goes in the form body.
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
