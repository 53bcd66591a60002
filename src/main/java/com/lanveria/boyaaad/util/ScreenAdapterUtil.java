/*
 * Keeps the screen width, height and density in statics filled by init(), and reads the current
 * orientation.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和密度
 */
public class ScreenAdapterUtil {
	/**
	 * Stays 0 until init() runs, and is not updated on rotation unless init() is called again.
	 */
	public static int width, height;
	public static float density;

	public static void init(DisplayMetrics dm) {
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
	}

	/**
	 * 是否横屏
	 */
	public static boolean isScreenChange(Context context) {
		// True only for landscape. Portrait and undefined orientations both give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
