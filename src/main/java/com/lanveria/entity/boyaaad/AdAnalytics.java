/*
 * Parses Lua's ad event JSON and forwards its type and data to AdDataManagement.aDshowReport with
 * the app context. Failures are only logged.
 */
package com.lanveria.entity.boyaaad;

import android.content.Context;
import android.util.Log;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua 的广告统计：{"type":事件类型, "data":上报数据}，经广告 SDK 的事件上报发给广告服务器
 */
public class AdAnalytics {
	private static final String TAG = "AdAnalytics";
	/**
	 * One shared instance. Each getAnalytics call replaces its context with the latest caller's
	 * application context.
	 */
	private static AdAnalytics instance;
	private Context mContext;

	public static AdAnalytics getAnalytics(Context context) {
		if (instance == null) {
			instance = new AdAnalytics();
		}
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public void lanveriaAdEvent(String json) {
		try {
			JSONObject event = new JSONObject(json);
			// "type" is required, and its absence makes the whole event a parse error. "data" is
			// optional and becomes "" when missing.
			AdDataManagement.getInstance().aDshowReport(event.getString("type"), event.optString("data"), mContext,
					new ResponseListener<HttpResult>() {
						@Override
						public void onSuccess(HttpResult response) {
						}

						@Override
						public void onError(HttpResult response) {
							Log.w(TAG, "ad event not reported");
						}
					});
		} catch (JSONException e) {
			Log.e(TAG, "bad ad event: " + json);
		}
	}
}
