/*
 * Deletes files in the image cache folder whose last-modified time is older than the given number
 * of seconds.
 */
package com.lanveria.boyaaad.util;

import java.io.File;

public class FileUtil {
	/**
	 * 删除缓存时间（秒）以前的缓存图片
	 */
	public static void deleteImage(long imageCacheTime) {
		File[] files = new File(CacheSdcard.IMAGE_PATH).listFiles();
		if (files == null) {
			return;
		}
		// imageCacheTime is in seconds: 3600 removes files last modified more than an hour ago.
		long oldest = System.currentTimeMillis() - imageCacheTime * 1000;
		for (File file : files) {
			if (file.lastModified() < oldest) {
				file.delete();
			}
		}
	}
}
