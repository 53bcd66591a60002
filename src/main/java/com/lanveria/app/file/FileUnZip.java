package com.lanveria.app.file;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ZIPUtil;

/**
 * Downloads a zip (request 1220) and unpacks it into a folder; Lua then gets the request's answer.
 */
public class FileUnZip {
	public static final int REQUEST_ID = 1220;

	public void doDownLoad(final String httpUrl, final String savePath, final int timeout) {
		new Thread(new Runnable() {
			public void run() {
				File dir = new File(savePath);
				File zip = new File(dir, "download.zip");
				boolean ok = FileDownload.download(httpUrl, zip, timeout) && ZIPUtil.unZip(zip, dir);
				zip.delete();
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("result", ok ? 1 : 0);
				result.put("httpUrl", httpUrl);
				result.put("savePath", savePath);
				HandlerManager.getHandlerManager().handler(REQUEST_ID, new JsonUtil(result).toString(), "");
			}
		}, "FileUnZip").start();
	}
}
