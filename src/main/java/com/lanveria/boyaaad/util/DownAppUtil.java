/*
 * Starts a download of an ad's app package through the system DownloadManager into
 * Downloads/Download_Ad/<name>.apk, after checking the network and a non-empty link. Each enqueued
 * download id is recorded against the app name in the static
 * DownloadCompleteBroadcastReceiver.downLoadHashMap, and checkIsDownload scans that same map. That
 * map decides whether an existing file is kept or deleted first. A path check stops the download
 * when the app name would resolve outside the Download_Ad folder. Every failure inside the try
 * block is printed and swallowed, so the caller gets no result or error either way.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DownAppUtil {
    @SuppressLint("NewApi")
    public static void startDownApp(Context context, AdEntity appEntity) {
        // Without a network only a short toast is shown and nothing is enqueued.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (appEntity != null) {
                try {
                    String url = appEntity.getLink_url();
                    // A null or empty link skips the download with no toast.
                    if (url != null && !url.equals("")) {
                        Uri uri = Uri.parse(appEntity.getLink_url());
                        DownloadManager.Request request = new DownloadManager.Request(
                                uri);
                        // Either Wi-Fi or mobile data may carry the download, but not while
                        // roaming.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE);
                        request.setAllowedOverRoaming(false);
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        // The type comes from the link's extension: a link ending in "x.apk"
                        // yields "apk", which is looked up in the platform table, and an unknown
                        // extension gives null.
                        String mimeString = mimeTypeMap
                                .getMimeTypeFromExtension(MimeTypeMap
                                        .getFileExtensionFromUrl(url));
                        request.setMimeType(mimeString);
                        request.setShowRunningNotification(true);
                        request.setVisibleInDownloadsUi(true);
                        String app_name = appEntity.getName();
                        // The app name is joined into the path unchanged, so a name containing
                        // separators or ".." can change where the file would go.
                        File adFolder = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Download_Ad");
                        File apkFile = Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS + "/Download_Ad/" + app_name + ".apk");
                        // If the canonical file path is not under the folder, for example with a
                        // name like "../x", the method returns before any toast or enqueue.
                        if (!isInsideFolder(adFolder, apkFile)) {
                            return;
                        }
                        // When no tracked download has this name, a leftover file from an earlier
                        // run is removed. If the name is already tracked, the existing file is
                        // left in place.
                        if (!checkIsDownload(app_name)) {
                            deleteIfExists(apkFile.getAbsolutePath());
                        }
                        Toast.makeText(
                                context,
                                context.getString(R.string.start_download_app,
                                        appEntity.getName()),
                                Toast.LENGTH_LONG).show();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                "Download_Ad/" + app_name + ".apk");
                        DownloadManager manager = (DownloadManager) context
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // enqueue returns the id that the shared map is keyed by, which ties a
                        // later completion back to the app name.
                        long reference = manager.enqueue(request);
                        DownloadCompleteBroadcastReceiver.downLoadHashMap
                                .put(reference, app_name);
                    }
                } catch (Exception e) {
                    // This also catches the IOException from the canonical path check, so a path
                    // that cannot be resolved ends the call silently.
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context, R.string.network_error,Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * @param app_name
     * @return true:重复下载
     */
    public static boolean checkIsDownload(String app_name) {
        // Linear scan over the map's values: true as soon as any recorded download id maps to an
        // equal name, false for an empty map.
        for (Map.Entry<Long, String> entry : DownloadCompleteBroadcastReceiver.downLoadHashMap
                .entrySet()) {
            if (entry.getValue().equals(app_name))
                return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
     * sibling such as "Download_Ad2/x.apk" from matching the prefix "Download_Ad".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * The result of delete is not checked, so a file that cannot be removed stays without notice.
     */
    private static void deleteIfExists(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }
}
