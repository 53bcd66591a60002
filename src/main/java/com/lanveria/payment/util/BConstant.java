/*
 * Holds the basic info map passed in at init and builds pay-server addresses and per-payment
 * parameter maps from it. All access to the map goes through class-synchronized methods. getString
 * looks up the app's string resources by name and falls back to the name itself.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.util.HashMap;

/**
 * The basic info given to ByPayApi.init (sid, appid, sitemid, mid, payCnHost, goodsApi, flow...) and
 * the pay server's addresses built from it.
 */
public class BConstant {
	static final String tag = BConstant.class.getSimpleName();
	private static final String[] REQUIRED_KEYS = { "sid", "appid", "sitemid", "mid", "payCnHost" };
	/**
	 * setBasicInfo replaces the whole map, while putBasicInfo changes single keys.
	 */
	private static final HashMap<String, String> basicInfo = new HashMap<String, String>();

	static synchronized void setBasicInfo(HashMap<String, String> info) {
		basicInfo.clear();
		if (info != null) {
			basicInfo.putAll(info);
		}
	}

	static synchronized void putBasicInfo(String key, String value) {
		basicInfo.put(key, value);
	}

	/**
	 * Returns the live map, not a copy, so callers that keep the reference see later setBasicInfo
	 * and putBasicInfo changes.
	 */
	public static synchronized HashMap<String, String> getBasicInfoMap() {
		return basicInfo;
	}

	/** The goods API is a template with three %s: sid, appid, pmode. */
	public static String getGoodsApiUrl(String sid, String appid, String pmode) {
		// If goodsApi was never given, String.format receives a null format and throws
		// NullPointerException.
		return String.format(getBasicInfoMap().get("goodsApi"), sid, appid, pmode);
	}

	/** An address on the pay server named by payCnHost. */
	public static String getPayUrl(String path) {
		String host = getBasicInfoMap().get("payCnHost");
		if (host == null) {
			host = "";
		}
		// A host "x" and a host "x/" both give "x/pay/order" for the path "pay/order". With no
		// payCnHost the result is "/pay/order".
		return host.endsWith("/") ? host + path : host + "/" + path;
	}

	/**
	 * The parameters of one payment: the basic info, then the goods parameters over it.
	 */
	public static HashMap<String, String> setParameterMap(HashMap<String, String> params) {
		// The goods parameters are put last, so they win on any key the basic info also has.
		HashMap<String, String> result = new HashMap<String, String>(getBasicInfoMap());
		if (params != null) {
			result.putAll(params);
		}
		return result;
	}

	/** Logs each required key that init has not given. */
	public static void checkBasicInfo() {
		for (String key : REQUIRED_KEYS) {
			String value = getBasicInfoMap().get(key);
			if (value == null || value.length() == 0) {
				BDebug.i(tag, "basic info lacks " + key);
			}
		}
	}

	/**
	 * The three message getters share the same resource lookup and differ only in name.
	 */
	public static String getNetAlert(Context context, String key) {
		return getString(context, key);
	}

	public static String getPaymentchannelError(Context context, String key) {
		return getString(context, key);
	}

	public static String getParamFormatError(Context context, String key) {
		return getString(context, key);
	}

	private static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when no string resource has this name, and then the name itself
		// is returned as the text. For example, "nonetwork" shows as-is when the resource is
		// missing.
		return id == 0 ? name : context.getString(id);
	}
}
