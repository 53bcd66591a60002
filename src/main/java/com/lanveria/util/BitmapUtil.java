/*
 * Scales bitmaps down to fit a bounding box.
 */
package com.lanveria.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

	/**
	 * Shrinks the bitmap, keeping its aspect, to fit maxWidth x maxHeight before it is written in
	 * the given format. A bitmap that already fits is returned itself; a shrunk one is a new bitmap
	 * and the input is left to the caller.
	 */
	public static Bitmap comp(Bitmap bitmap, Bitmap.CompressFormat format, float maxWidth, float maxHeight) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio limits both sides. For example, 4000x2000 fitted into 1000x1000 gives
		// min(0.25, 0.5) = 0.25, which makes 1000x500.
		float scale = Math.min(maxWidth / width, maxHeight / height);
		// Each rounded side is kept at 1 pixel or more, because a very thin bitmap could otherwise
		// round to 0.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
