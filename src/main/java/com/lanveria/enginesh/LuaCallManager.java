/*
 * Reads the pending call's id and JSON text from AppActivity's Lua dictionary and sends them as
 * one Message to Game's handler. Each top-level JSON key is copied into the Bundle so the
 * handler's cases can read fields directly. The text passes through unchanged even when it is not
 * a JSON object.
 */
package com.lanveria.enginesh;

import java.util.Iterator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the request that Lua left in AppActivity.LUA_CALL_DICT (its id and JSON text) and sends
 * it to Game's handler: what = the id, obj = the JSON text, data = a Bundle with the JSON text
 * under "data" and each top-level key of the JSON under its own name (an int as an int, any other
 * value as text, as the cases read them).
 */
public class LuaCallManager {
	private static final String TAG = "LuaCallManager";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static LuaCallManager instance = new LuaCallManager();

	public static LuaCallManager getInstance() {
		return instance;
	}

	public void startLuaCall() {
		// An id missing from the dictionary reads as 0.
		int id = AppActivity.dict_get_int(AppActivity.LUA_CALL_DICT, AppActivity.LUA_CALL_ID, 0);
		String json = AppActivity.dict_get_string(AppActivity.LUA_CALL_DICT, AppActivity.LUA_CALL_JSON);
		Handler handler = Game.getGameHandler();
		// The call is dropped, only logged, when the game has no handler yet.
		if (handler == null) {
			Log.w(TAG, "no game handler for request " + id);
			return;
		}
		Bundle data = new Bundle();
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = object.get(key);
					// Only values that JSONObject holds as Integer become ints.
					// {"n":3,"b":true,"d":1.5} gives n as int 3, b as "true" and d as "1.5", and
					// JSON null keys are skipped.
					if (value instanceof Integer) {
						data.putInt(key, (Integer) value);
					} else if (value != JSONObject.NULL) {
						data.putString(key, value.toString());
					}
				}
			} catch (JSONException e) {
				// Not a JSON object: the text is still passed on as "data".
			}
		}
		// Written after the loop, so a JSON key named "data" is overwritten by the full text.
		data.putString("data", json);
		// what is the request id and obj is the same JSON text, for handlers that read the object
		// instead of the Bundle.
		Message message = handler.obtainMessage(id, json);
		message.setData(data);
		handler.sendMessage(message);
	}
}
