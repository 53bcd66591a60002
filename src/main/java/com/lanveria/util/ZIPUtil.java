/*
 * Extracts zip archives into a folder. unZip does the work on the calling thread. unZipFileForLua
 * parses a JSON request, runs unZip on a new thread, and reports the outcome under request id 1302
 * through HandlerManager to the Lua event named in the request.
 */
package com.lanveria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.util.Log;

import com.lanveria.app.core.HandlerManager;

import org.json.JSONObject;

/**
 * Unpacks zip files: for Lua (request 1302) and for the zip downloads.
 */
public class ZIPUtil {
	private static final String TAG = "ZIPUtil";
	public static final int REQUEST_ID = 1302;

	/**
	 * json: {"zipPath": the zip file, "savePath": the folder, "callLuaEvent": optional}. Unpacks off
	 * the UI thread; Lua then gets result 1 or 0.
	 */
	public static void unZipFileForLua(String json) {
		final JSONObject params;
		try {
			params = new JSONObject(json);
		} catch (Exception e) {
			Log.w(TAG, "bad request: " + json);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String zipPath = params.optString("zipPath");
				String savePath = params.optString("savePath");
				boolean ok = unZip(new File(zipPath), new File(savePath));
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("result", ok ? 1 : 0);
				result.put("zipPath", zipPath);
				result.put("savePath", savePath);
				// The result map becomes JSON text holding result, zipPath and savePath, for
				// example result 1 with both paths echoed back.
				HandlerManager.getHandlerManager().handler(REQUEST_ID, new JsonUtil(result).toString(),
						params.optString("callLuaEvent"));
			}
		}, "ZIPUtil").start();
	}

	/** Unpacks every entry of zip under dir; false if it is no zip or cannot be written out. */
	public static boolean unZip(File zip, File dir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				byte[] buf = new byte[8192];
				int count = 0;
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					// Entry names are taken relative to dir, so an entry named a/b.txt is written
					// to dir/a/b.txt.
					File file = new File(dir, entry.getName());
					count++;
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are created first, because an archive need not list a folder
					// before the files inside it.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						int n;
						// read returns data from the current entry only and signals the end of
						// that entry, so each pass of the outer loop copies exactly one entry.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
				// An archive with no entries counts as a failure, and so does a file that is not a
				// zip, since it yields no entries.
				return count > 0;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, zip + ": " + e);
			return false;
		}
	}
}
