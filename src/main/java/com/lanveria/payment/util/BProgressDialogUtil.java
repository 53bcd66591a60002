/*
 * Keeps a single static progress dialog. showDialog replaces any open dialog. closeDialog posts
 * the dismissal to the main looper, so a worker thread can call it.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. closeDialog may be called from any thread: it closes on the UI thread.
 */
public class BProgressDialogUtil {
	private static ProgressDialog sDialog;
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	public static void showDialog(Context context, String msg) {
		// ProgressDialog needs a live activity window, so nothing is shown for another kind of
		// context or for a finishing activity.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		// Dismisses the previous dialog first, so only one is ever referenced.
		dismiss();
		// The dialog is indeterminate and cancelable, so the back key can close it before
		// closeDialog runs.
		sDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void closeDialog(Context context) {
		// The context argument is not used; only the main-thread post matters.
		sMain.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		try {
			if (sDialog != null && sDialog.isShowing()) {
				sDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// The reference is cleared even if dismiss threw, for example because its window was
		// already gone.
		sDialog = null;
	}
}
