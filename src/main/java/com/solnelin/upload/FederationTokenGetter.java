/*
 * Makes a blocking GET and parses the reply into a FederationToken. The stored session cookie goes
 * on the request, the whole body is read into memory, and the JSON envelope is checked before the
 * four fields are read. Every failure path ends in null, so callers test for null instead of
 * catching exceptions.
 */
package com.solnelin.upload;

import android.text.TextUtils;

import com.tordevan.CookieHelper;
import com.tordevan.base.network.CommStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches OSS credentials from the app server, blocking. The reply is the usual envelope,
 * {"apiCode":1200,"data":{"accessKeyId","accessKeySecret","securityToken","expiration"}}.
 */
public class FederationTokenGetter {
	/**
	 * Null when the request or the reply fails.
	 */
	public static FederationToken getToken(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The Cookie header is set only when the stored cookie string is non-empty; otherwise
			// the request goes out without one.
			String cookie = CookieHelper.getInstance().getCookieString();
			if (!TextUtils.isEmpty(cookie)) {
				connection.setRequestProperty("Cookie", cookie);
			}
			InputStream in = null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				in = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
			} finally {
				// Runs even when getInputStream throws on an error status, so the stream is closed
				// and the connection released before the exception reaches the outer catch and
				// becomes null.
				if (in != null) {
					in.close();
				}
				connection.disconnect();
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			// Any apiCode other than success returns null without looking at data; a missing
			// apiCode, data or credential field throws JSONException, which the outer catch also
			// turns into null.
			if (json.getInt("apiCode") != CommStatus.SUCCESSED) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			return new FederationToken(data.getString("accessKeyId"), data.getString("accessKeySecret"),
					data.getString("securityToken"), data.getLong("expiration"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
