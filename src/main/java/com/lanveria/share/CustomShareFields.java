/*
 * Looks up share settings as string resources named "share_field_" plus the key, found by name
 * through the running activity, and falls back to the caller's default.
 */
package com.lanveria.share;

import android.app.Activity;

import cn.sharesdk.framework.utils.R;

import com.lanveria.made.AppActivity;

/**
 * Share settings an app can customize without code: field "x" is the app's string resource
 * "share_field_x" (e.g. share_field_theme = skyblue), read through the running activity.
 */
public class CustomShareFields {

	/** The field's value, or def when the app sets none (or no activity runs yet). */
	public static String getString(String key, String def) {
		Activity activity = AppActivity.mActivity;
		if (activity == null) {
			return def;
		}
		int id = R.getStringRes(activity, "share_field_" + key);
		// A resource id of 0 means no resource by that name exists, so the default is returned.
		return id != 0 ? activity.getString(id) : def;
	}
}
