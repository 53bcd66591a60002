/*
 * Copies text to the clipboard, and resolves an image Uri to a file path: directly for file Uris,
 * otherwise by querying the _data column of the matching media row.
 */
package com.lanveria.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Small device helpers: the clipboard and the file path of a picked image.
 */
public class ToolKit {

	public static void setClipboardText(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces any clip already there; "text" is only the clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** The file path behind an image Uri (file, media or media document), or null. */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A media document id has the form type:id, for example image:42. The part after the
			// colon is the row id in the images table.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { id });
		}
		// Any other Uri, such as a content Uri from the media provider, is queried as it is.
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read. An empty result gives null, and the cursor is closed in
			// either case.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
