package com.lanveria.app.common;

/**
 * The work ThreadTask runs: onThreadRun on a worker thread, then onAfterUIRun on the UI thread;
 * onUIBackPressed when the user backs out of the task's progress dialog.
 */
public interface OnThreadTask {
	void onThreadRun();

	void onAfterUIRun();

	void onUIBackPressed();
}
