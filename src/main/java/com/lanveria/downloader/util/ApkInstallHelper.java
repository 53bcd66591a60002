/*
 * Validates an APK path and opens the system package installer on it. installApk reads the path
 * from a message's data, and install works with a plain path.
 */
package com.lanveria.downloader.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

/**
 * Opens the system installer on a downloaded APK (request 1208, after the update download).
 */
public class ApkInstallHelper {
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	/** The APK is the request's "save_path", where DownloadService saved the update. */
	public static void installApk(Context context, Message message) {
		// A message without "save_path" gives null, which install() logs and ignores.
		install(context, message.getData().getString("save_path"));
	}

	public static void install(Context context, String apkPath) {
		// Nothing is started unless the path names an existing regular file.
		if (apkPath == null || !new File(apkPath).isFile()) {
			Log.w("ApkInstallHelper", "no APK at " + apkPath);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), APK_TYPE);
		// NEW_TASK lets a non-Activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
