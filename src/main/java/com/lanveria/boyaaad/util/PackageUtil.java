/*
 * Lists the package names of the apps installed on the device.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
	/**
	 * 已安装应用的包名
	 */
	public static List<String> getAllPackageName(Context context) {
		List<String> names = new ArrayList<String>();
		// Flag 0 asks for basic package info only, which is enough for packageName.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
