/*
 * Stores the ad on/off switches as booleans in the private "ad_config" preferences. Any key never
 * saved reads as true.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告的本地配置
 */
public class SharePerenceUtil {
	private static final String NAME = "ad_config";

	public static void saveSwitchState(Context context, boolean isSwitch) {
		saveBoolean(context, isSwitch, "switch_state");
	}

	public static void saveSwitchAppListState(Context context, boolean isSwitch) {
		saveBoolean(context, isSwitch, "switch_applist_state");
	}

	/**
	 * 未保存过的键为 true
	 */
	public static boolean getBooleanValue(Context context, String key) {
		// The default of true means a switch counts as on until false is saved.
		return prefs(context).getBoolean(key, true);
	}

	public static void saveBoolean(Context context, boolean value, String key) {
		// commit() writes synchronously on the caller's thread.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
