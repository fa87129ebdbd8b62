package com.quasatro.api;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The one way to the HTTP backend: every Server* class sends its route, action and parameters as a
 * GET query to url and reads the reply as one JSON object.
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
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 15000);
		client.getParams().setParameter("http.socket.timeout", 30000);
		try {
			HttpGet get = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			HttpResponse response = client.execute(get);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
