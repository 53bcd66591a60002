package com.lanveria.app.core;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one way Java answers Lua: the data goes into a dictionary and the Lua function of the same
 * name is called.
 */
public class HandlerManager {
	/** The Lua function that gets a request's answer when the request names none. */
	public static final String DEFAULT_EVENT = "event_java_handler";
	public static final String KEY_ID = "id";
	public static final String KEY_DATA = "data";

	private static HandlerManager instance = new HandlerManager();

	public static HandlerManager getHandlerManager() {
		return instance;
	}

	/** Puts data under "data" of dictionary event (null leaves it unset) and calls Lua's event. */
	public void luaCallEvent(String event, String data) {
		AppActivity.dict_set_string(event, KEY_DATA, data);
		AppActivity.call_lua(event);
	}

	/** A request's answer: its id and its data as text, on the Lua thread. */
	public void handler(final int id, Object data, String luaEvent) {
		final String event = (luaEvent == null || luaEvent.length() == 0) ? DEFAULT_EVENT : luaEvent;
		final String text = toText(data);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int(event, KEY_ID, id);
				luaCallEvent(event, text);
			}
		});
	}

	/** Forwards an Intent to Lua's function name, its extras as JSON. */
	public void handle(final String name, Intent intent) {
		final String text = toText(intent);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				luaCallEvent(name, text);
			}
		});
	}

	private static String toText(Object data) {
		if (data == null) {
			return null;
		}
		if (data instanceof Intent) {
			Bundle extras = ((Intent) data).getExtras();
			return toJson(extras == null ? new Bundle() : extras).toString();
		}
		if (data instanceof Bundle) {
			return toJson((Bundle) data).toString();
		}
		return data.toString();
	}

	private static JSONObject toJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			try {
				json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
			} catch (JSONException e) {
			}
		}
		return json;
	}
}
