/*
 * Resolves an address from Lua's JSON or plain text and opens it with ACTION_VIEW in whatever app
 * handles it.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a web page in the browser (request 1228).
 */
public class WebPage {

	/** json: {"url"}, or the address itself. */
	public static void load(Context context, String json) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(json)));
		// Only a non-Activity context needs NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The address in Lua's json: its "url", or json itself when it has none. */
	public static String getUrl(String json) {
		try {
			return new JSONObject(json).getString("url");
		} catch (JSONException e) {
			return json;
		}
	}
}
