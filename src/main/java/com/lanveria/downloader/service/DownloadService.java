/*
 * Runs one download per start on its own thread. When the download finishes, it sends a JSON
 * result to the game under request id 1207 and stops the service. The result echoes download_path,
 * start_type and the final file path, so a later install call can find the file.
 */
package com.lanveria.downloader.service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.util.JsonUtil;

/**
 * Downloads the game update in the background (request 1207: extras "download_path", "save_path",
 * "start_type"); Lua then gets the answer of 1207 and can install it with 1208.
 */
public class DownloadService extends Service {
	public static final int REQUEST_ID = 1207;
	private static final int TIMEOUT = 30000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent comes from a restart with no pending start. There is nothing to download,
		// so the service stops.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String downloadPath = intent.getStringExtra("download_path");
		final int startType = intent.getIntExtra("start_type", 0);
		File file = new File(intent.getStringExtra("save_path"));
		// A folder gets the file name of the address.
		if (file.isDirectory() || intent.getStringExtra("save_path").endsWith("/")) {
			file = new File(file, Uri.parse(downloadPath).getLastPathSegment());
		}
		final File saveFile = file;
		// The download runs on a new thread, because the service's callbacks run on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				boolean ok = FileDownload.download(downloadPath, saveFile, TIMEOUT);
				Map<String, Object> result = new HashMap<String, Object>();
				// result is 1 when FileDownload.download returned true, and 0 otherwise.
				result.put("result", ok ? 1 : 0);
				result.put("download_path", downloadPath);
				result.put("save_path", saveFile.getPath());
				result.put("start_type", startType);
				HandlerManager.getHandlerManager().handler(REQUEST_ID, new JsonUtil(result).toString(), "");
				// stopSelf(startId) stops the service only if no later start has arrived, so
				// overlapping downloads keep it alive.
				stopSelf(startId);
			}
		}, "DownloadService").start();
		// The service is not recreated after being killed, so an interrupted download is not
		// retried.
		return START_NOT_STICKY;
	}
}
