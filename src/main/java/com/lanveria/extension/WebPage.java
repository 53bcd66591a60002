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
		String url = json;
		try {
			url = new JSONObject(json).getString("url");
		} catch (JSONException e) {
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
