package com.lanveria.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Runs an OnThreadTask off the UI thread. With non-empty tips a progress dialog shows them while the
 * work runs; cancelable lets Back close that dialog, which calls onUIBackPressed and drops
 * onAfterUIRun.
 */
public class ThreadTask {
	private static final String TAG = "ThreadTask";

	private final Activity activity;
	private final OnThreadTask task;
	private ProgressDialog dialog;
	private boolean cancelled = false;

	private ThreadTask(Activity activity, OnThreadTask task) {
		this.activity = activity;
		this.task = task;
	}

	public static ThreadTask start(Activity activity, final String tips, final boolean cancelable, OnThreadTask task) {
		final ThreadTask threadTask = new ThreadTask(activity, task);
		if (tips != null && tips.length() > 0) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					threadTask.showDialog(tips, cancelable);
				}
			});
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					threadTask.task.onThreadRun();
				} catch (RuntimeException e) {
					Log.e(TAG, "onThreadRun failed", e);
				}
				threadTask.activity.runOnUiThread(new Runnable() {
					public void run() {
						threadTask.finish();
					}
				});
			}
		}, TAG).start();
		return threadTask;
	}

	private void showDialog(String tips, boolean cancelable) {
		if (activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage(tips);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				cancelled = true;
				task.onUIBackPressed();
			}
		});
		dialog.show();
	}

	private void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!cancelled) {
			task.onAfterUIRun();
		}
	}
}
