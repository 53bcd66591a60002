/*
 * Reads the phone number from Lua's JSON and starts an ACTION_CALL intent, which places the call
 * without the dialer's confirmation.
 */
package com.lanveria.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dials a number for Lua (request 1226).
 */
public class Telephone {

	/** json: {"phone": the number}; the call is placed at once. */
	public static void autoDial(Context context, String json) {
		try {
			// A missing "phone" throws JSONException, so nothing is dialled and the request is
			// only logged.
			String phone = new JSONObject(json).getString("phone");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			// NEW_TASK allows starting the call from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (JSONException e) {
			Log.w("Telephone", "bad request: " + json);
		}
	}
}
