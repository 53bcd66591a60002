/*
 * Builds the form-encoded bodies for the ad server's calls (init, install report, ad fetch, event
 * report) and posts each one through a single shared background queue. Every public method ends in
 * post(), which does the HTTP work off the caller's thread and then calls the listener on that
 * queue thread. The init call is signed with the SDK id, time and secret. Install and event
 * reports use reportBase(), so their host depends on AdDataManagement.REPORT_TYPE when the call is
 * made.
 */
package com.lanveria.boyaaad.network.request;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告服务器请求。请求按顺序在一个后台线程上执行，回调也在该线程上。
 */
public class ServerRequest {
	private static final String TAG = "ServerRequest";
	/**
	 * A single worker thread runs posts one at a time in the order they were queued, so a slow
	 * request delays every later one, and listeners must not block.
	 */
	private static final ExecutorService queue = Executors.newSingleThreadExecutor();

	/**
	 * 初始化：取广告配置
	 */
	public static void getInitFromServer(Context context, ResponseListener<HttpResult> listener) {
		// A system property named ad.server.base, when set, replaces the configured base URL. The
		// base must end where "init" can be appended directly.
		String base = System.getProperty("ad.server.base", RequestConfig.SERVER_BASE);
		// Unix time in whole seconds. The same string is sent as time and hashed into sign, so
		// both always agree.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// sign is the MD5 hex of id + time + secret joined with no separator. For example, with
		// time "1000" the digest input is the id, then "1000", then the secret.
		String params = "app_key=" + encode(AdDataManagement.LANVERIA_SDK_AD_ID) + "&time=" + time
				+ "&sign=" + md5(AdDataManagement.LANVERIA_SDK_AD_ID + time + AdDataManagement.LANVERIA_SDK_AD_SEC)
				+ "&package_name=" + encode(context.getPackageName());
		post(base + "init", params, listener);
	}

	/**
	 * 首次安装上报
	 */
	public static void reportInstall(String reportType, Context context, ResponseListener<HttpResult> listener) {
		// The Settings.Secure.ANDROID_ID value goes out as device_id. encode() turns a null id
		// into an empty parameter.
		String params = "app_id=" + AdDataManagement.APPID + "&report_mode=" + encode(reportType)
				+ "&device_id=" + encode(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
				+ "&package_name=" + encode(context.getPackageName());
		post(reportBase() + "install", params, listener);
	}

	/**
	 * 取各类型的广告（server_path 是本应用的广告地址）
	 */
	public static void getAllAdTypeDataFromServer(String[] adTypes, Context context, ResponseListener<HttpResult> listener) {
		// Joins the types with commas and no trailing comma: {"a","b"} gives "a,b", and an empty
		// array gives an empty ad_types value.
		StringBuilder types = new StringBuilder();
		for (String type : adTypes) {
			types.append(types.length() == 0 ? "" : ",").append(type);
		}
		// Posts to RequestConfig.NORMAL_IP as it stands, with no path appended.
		post(RequestConfig.NORMAL_IP, "ad_types=" + encode(types.toString()), listener);
	}

	/**
	 * 广告事件上报（exposure 曝光, click 点击）
	 */
	public static void reportAdEvent(String type, String data, Context context, ResponseListener<HttpResult> listener) {
		post(reportBase() + "event", "app_id=" + AdDataManagement.APPID + "&type=" + encode(type) + "&data=" + encode(data), listener);
	}

	/**
	 * 事件上报地址（GET），点击地址由服务器记录后跳到广告链接
	 */
	public static String getRequestUrl(String type, String data, Context context) {
		// Builds the same parameters as reportAdEvent, but as a GET query string for the caller to
		// open itself. Nothing is sent here.
		return reportBase() + "event?app_id=" + AdDataManagement.APPID + "&type=" + encode(type) + "&data=" + encode(data);
	}

	private static String reportBase() {
		// Only an exact, case-sensitive "imei" selects ACTIVE_IP. Any other value, null included,
		// selects PIECE_URL_AFTER.
		return "imei".equals(AdDataManagement.REPORT_TYPE) ? RequestConfig.ACTIVE_IP : RequestConfig.PIECE_URL_AFTER;
	}

	private static void post(final String url, final String params, final ResponseListener<HttpResult> listener) {
		queue.execute(new Runnable() {
			@Override
			public void run() {
				HttpResult response = new HttpResult();
				// Stays 0 when the connection or write throws, so any exception ends in onError
				// with an empty result.
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// From 400 upward the body comes from the error stream. That stream can be
					// null, and the loop below allows for it.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// read() returns -1 at the end of the stream, which stops the loop. A null
					// stream leaves the body as zero bytes.
					while (in != null && (n = in.read(buf)) > 0) {
						body.write(buf, 0, n);
					}
					response.result = body.toByteArray();
				} catch (Exception e) {
					Log.e(TAG, url + ": " + e);
				}
				// Only exactly 200 counts as success. A 201 or 204, for instance, goes to onError
				// even though the body was read.
				if (code == HttpURLConnection.HTTP_OK) {
					listener.onSuccess(response);
				} else {
					listener.onError(response);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter, never as the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String md5(String text) {
		try {
			// %032x left-pads with zeros, so a digest whose first byte is 0x0f gives "0f…" and the
			// hex is always 32 characters. The signum of 1 keeps the BigInteger positive.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			return "";
		}
	}
}
