package com.lanveria.bluetooth;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.chunlei.apshid.R;
import com.lanveria.downloader.util.ApkInstallHelper;

/**
 * Sends the game's own APK through the system Bluetooth app (request 1301).
 */
public class BluetoothHelper {
	public static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

	public static void sendApkByBluetooth(Activity activity) {
		File apk = new File(activity.getApplicationInfo().sourceDir);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(ApkInstallHelper.APK_TYPE);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
		if (isAndroidBluetoothAppExist(activity)) {
			intent.setPackage(BLUETOOTH_PACKAGE);
			activity.startActivity(intent);
		} else {
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.lanveria_bluetooth_send)));
		}
	}

	public static boolean isAndroidBluetoothAppExist(Context context) {
		try {
			context.getPackageManager().getPackageInfo(BLUETOOTH_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
