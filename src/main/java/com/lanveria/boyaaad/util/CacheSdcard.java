/*
 * Caches bitmaps as PNG files under IMAGE_PATH, naming each file by the hex hash of its URL.
 * getBitmap returns null when no file exists yet, and saveBitmap writes one.
 */
package com.lanveria.boyaaad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.boyaaad.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡上的图片缓存：每个地址一个 png 文件
 */
public class CacheSdcard {
	/**
	 * Mutable and shared with FileUtil.deleteImage, which cleans the same folder. The path is
	 * concatenated directly with the file name, so it needs a trailing separator.
	 */
	public static String IMAGE_PATH = Config.TEMP_PIC_PATH;

	public static Bitmap getBitmap(String url) {
		return getimage(IMAGE_PATH + getIMageName(url) + ".png");
	}

	public static void saveBitmap(Bitmap bitmap, String url) {
		File file = new File(IMAGE_PATH + getIMageName(url) + ".png");
		// Creates the cache folder on first save. The result is ignored, and a failure shows up as
		// an IOException from the stream.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getimage(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 由地址得到文件名
	 */
	public static String getIMageName(String url) {
		// Different URLs with the same String.hashCode share one file. A hash of -1 gives
		// "ffffffff".
		return Integer.toHexString(url.hashCode());
	}
}
