/*
 * Reads a package's signatures through PackageManager and turns each one into a SHA-1 digest,
 * encoded as Base64 with no line breaks.
 */
package com.lanveria.util;

import java.security.MessageDigest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

/**
 * The key hash of an app's signing certificate (SHA-1, Base64), as sign-in services ask for it.
 */
public class PackageInfoUtil {
	private static final String TAG = "PackageInfoUtil";

	/** The key hash of packageName (null: this app), logged and returned; "" if unknown. */
	public static String getKeyCode(Context context, String packageName) {
		// A null packageName means the calling app's own package.
		String name = packageName == null ? context.getPackageName() : packageName;
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				// Every signature is hashed and logged, but only the last one's hash is returned.
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
					Log.d(TAG, name + " key hash: " + keyHash);
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unknown package name, is logged and leaves the result as "".
			Log.w(TAG, name + ": " + e);
		}
		return keyHash;
	}
}
