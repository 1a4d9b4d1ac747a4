package com.lorvaro.net;

import com.lorvaro.config.SystemConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * The client of the app's servers: form parameters go to base + action as a UTF-8 POST
 * (get() sends them as a GET query), and the reply is read as JSON or as text.
 */
public class HttpJson {

	private static final int TIMEOUT = 30000;

	/** Posts to SystemConfig.WEB_SERVER_URL + action. */
	public static JSONObject getJson(String action, List<NameValuePair> params)
			throws ClientProtocolException, IOException, JSONException {
		return getJson(SystemConfig.WEB_SERVER_URL, action, params);
	}

	public static JSONObject getJson(String baseUrl, String action, List<NameValuePair> params)
			throws ClientProtocolException, IOException, JSONException {
		return toJson(getJsonStr(baseUrl, action, params));
	}

	/** Posts to SystemConfig.gsyd_LoginUrl + action (the gsyd login server). */
	public static JSONObject getJsons(String action, List<NameValuePair> params)
			throws ClientProtocolException, IOException, JSONException {
		return getJson(SystemConfig.gsyd_LoginUrl, action, params);
	}

	/** Returns the raw reply body, or null when the server answers other than 200. */
	public static String getJsonStr(String baseUrl, String action, List<NameValuePair> params)
			throws ClientProtocolException, IOException, JSONException {
		HttpPost post = new HttpPost(baseUrl + action);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return execute(post);
	}

	/** GETs fullUrl with the parameters as its query string. */
	public static JSONObject get(String fullUrl, List<NameValuePair> params)
			throws ClientProtocolException, IOException, JSONException {
		String url = fullUrl;
		if (params != null && !params.isEmpty()) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, "UTF-8");
		}
		return toJson(execute(new HttpGet(url)));
	}

	private static String execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static JSONObject toJson(String body) throws IOException, JSONException {
		if (body == null) {
			throw new IOException("the server did not answer 200");
		}
		return new JSONObject(body);
	}
}
