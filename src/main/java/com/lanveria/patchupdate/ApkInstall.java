/*
 * Installs an APK produced by a patch update, from the given path, through ApkInstallHelper on
 * AppActivity.mActivity.
 */
package com.lanveria.patchupdate;

import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.made.AppActivity;

/**
 * Installs the new APK that a patch update produced (request 1240).
 */
public class ApkInstall {

	public void startInstall(String apkPath) {
		ApkInstallHelper.install(AppActivity.mActivity, apkPath);
	}
}
