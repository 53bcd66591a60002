package com.lanveria.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the paths of the images saved lately in the app's preferences.
 */
public class SharedPreferencesTools {
	private static final String PREFS = "lanveria_images";
	private static final String KEY_LASTEST_IMAGES = "lastest_image_names";

	/** Adds the path to the list of latest saved images. */
	public static void saveLastestImageName2Local(Context context, String path) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray names;
		try {
			names = new JSONArray(prefs.getString(KEY_LASTEST_IMAGES, "[]"));
		} catch (JSONException e) {
			names = new JSONArray();
		}
		names.put(path);
		prefs.edit().putString(KEY_LASTEST_IMAGES, names.toString()).commit();
	}

	/** Forgets the list of latest saved images (the files stay). */
	public static void deleteLastestImageNames(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LASTEST_IMAGES).commit();
	}
}
