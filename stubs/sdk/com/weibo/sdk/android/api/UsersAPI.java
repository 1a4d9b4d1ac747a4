/*
 * Stand-in for com.weibo.sdk.android.api.UsersAPI of the Sina Weibo Android SDK v2, which can't be
 * had here. users/show asks the Weibo API for an account's profile (JSON with "screen_name") on a
 * worker thread. The API is served by the back-end stand-in at api.weibo.example (stubs/hosts maps
 * it to this machine), over plain HTTP.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UsersAPI {

	static final String API_SERVER = "http://api.weibo.example/2";

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(final long uid, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(API_SERVER + "/users/show.json?uid=" + uid + "&access_token="
							+ URLEncoder.encode(accessToken.getToken(), "UTF-8"));
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					int status = c.getResponseCode();
					InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					while (in != null && (n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
					c.disconnect();
					if (status == 200) {
						listener.onComplete(body.toString("UTF-8"));
					} else {
						listener.onError(new WeiboException(body.toString("UTF-8"), status));
					}
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
