package com.lanveria.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lanveria.entity.statistics.ScreenshotHelper;

/**
 * External storage helpers.
 */
public class SDTools {

	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes the bitmap as PNG to dir + baseName + ".png" (dir ends with a separator), making the
	 * folder when missing. True when the file was written.
	 */
	public static boolean saveBitmap(Context context, String dir, String baseName, Bitmap bitmap) {
		return ScreenshotHelper.writeImage(bitmap, dir + baseName + ".png", 100, Bitmap.CompressFormat.PNG);
	}
}
