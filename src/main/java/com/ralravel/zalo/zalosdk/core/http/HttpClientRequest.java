/*
 * Sends one form-encoded request and returns the response body as text. A caller builds a request,
 * adds parameters with addParams, then calls getText once, which performs the network round trip
 * on the calling thread. Every failure is logged and turned into a null result rather than thrown.
 */
package com.ralravel.zalo.zalosdk.core.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.ralravel.zalo.zalosdk.core.log.Log;

public class HttpClientRequest {
	public enum Type {
		POST
	}

	/**
	 * Default host prefix; the constructor swaps it for the oauth.server system property when that
	 * property is set.
	 */
	private static final String SERVER = "https://oauth.zaloapp.com";

	private Type type;
	private String url;
	private StringBuilder params = new StringBuilder();

	public HttpClientRequest(Type type, String url) {
		this.type = type;
		String server = System.getProperty("oauth.server");
		// With the property set to P, a url made of SERVER followed by /v2/x becomes P followed by
		// /v2/x; urls not starting with SERVER, or no property, keep the url as given.
		this.url = server != null && url.startsWith(SERVER) ? server + url.substring(SERVER.length()) : url;
	}

	/**
	 * Appends one form pair, with '&' before every pair but the first; a null value sends an empty
	 * value, so addParams("a b", null) adds "a+b=".
	 */
	public void addParams(String key, String value) {
		try {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			Log.v("addParams: " + e);
		}
	}

	/**
	 * Writes the accumulated params as the request body, then reads the whole response as UTF-8;
	 * for status codes of 400 and up getInputStream throws, so those also return null.
	 */
	public String getText() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(type.name());
			// Connect and read each wait at most 15 seconds before failing.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.v("HttpClientRequest " + url + ": " + e);
			return null;
		}
	}
}
