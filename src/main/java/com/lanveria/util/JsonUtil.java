/*
 * Copies each map entry into a JSONObject, wrapping each value with JSONObject.wrap, and returns
 * the object's JSON text from toString.
 */
package com.lanveria.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON object text of a map, the form in which Java hands results to Lua.
 */
public class JsonUtil {
	private JSONObject json = new JSONObject();

	public JsonUtil(Map<String, ?> map) {
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			try {
				// An entry whose put throws is left out, and the remaining entries are still
				// copied.
				json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
