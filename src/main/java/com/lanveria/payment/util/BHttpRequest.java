/*
 * Sends GET or POST requests with form-encoded parameters over HttpURLConnection and returns the
 * status and body as a raw map, or null on any exception. requestNewGet puts the encoded pairs in
 * the query and requestNewPost puts them in the body. Both use the shared request method, which
 * always disconnects. The Context arguments are not used.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP to the pay server. Each request answers a map with "code" (the HTTP status, an Integer) and
 * "result" (the body text), or null when the server cannot be reached.
 */
public class BHttpRequest {
	static final String tag = BHttpRequest.class.getSimpleName();
	/**
	 * 15 seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/** The parameters as a form body: k=v&k=v, URL-encoded. */
	public static byte[] outputDataForBody(HashMap<String, String> params) {
		try {
			return encode(params).getBytes("UTF-8");
		} catch (Exception e) {
			// If encoding fails, the body is empty rather than the request failing.
			return new byte[0];
		}
	}

	public static HashMap requestNewGet(Context context, String url, HashMap<String, String> params) {
		String query = encode(params);
		if (query.length() > 0) {
			// Appends with "&" when the URL already has a query, so "a?x=1" plus "k=v" gives
			// "a?x=1&k=v".
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request(url, null);
	}

	public static HashMap requestNewPost(Context context, String url, HashMap<String, String> params) {
		return request(url, outputDataForBody(params));
	}

	private static HashMap request(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A null body leaves the connection's default method (GET) and sends no Content-Type.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// A status of 400 or higher is read from the error stream, which can be null; the body
			// is then empty rather than the call failing.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("code", Integer.valueOf(code));
			result.put("result", new String(data.toByteArray(), "UTF-8"));
			return result;
		} catch (Exception e) {
			BDebug.i(tag, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so the connection is always released.
				conn.disconnect();
			}
		}
	}

	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				// Pairs follow HashMap iteration order, which is unspecified.
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// A null value is sent as empty, so {a: null} encodes as "a=".
					String value = e.getValue() == null ? "" : e.getValue();
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
}
