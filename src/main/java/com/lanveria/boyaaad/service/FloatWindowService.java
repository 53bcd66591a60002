/*
 * Keeps the floating small window in step with MyWindowManager.isShow by polling every
 * CHECK_PERIOD ms on the main thread. It adds the window when the flag is set and no window is
 * shown, and removes it when the flag is cleared. onStartCommand (re)starts the loop and onDestroy
 * stops it.
 */
package com.lanveria.boyaaad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.lanveria.boyaaad.widget.MyWindowManager;

/**
 * 推荐位服务：MyWindowManager.isShow 为 true 时显示悬浮小窗口，否则移除
 */
public class FloatWindowService extends Service {
	private static final long CHECK_PERIOD = 500;

	/**
	 * Created with the service on the main thread, so the check and the window changes both run
	 * there.
	 */
	private Handler handler = new Handler();

	private Runnable check = new Runnable() {
		@Override
		public void run() {
			if (MyWindowManager.isShow && !MyWindowManager.isWindowShowing()) {
				MyWindowManager.createSmallWindow(getApplicationContext());
			} else if (!MyWindowManager.isShow && MyWindowManager.isWindowShowing()) {
				MyWindowManager.removeSmallWindow(getApplicationContext());
			}
			// Reposts itself after every run, so the loop only ends through removeCallbacks.
			handler.postDelayed(this, CHECK_PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removes any pending check first, so a second startService does not start a second
		// polling loop.
		handler.removeCallbacks(check);
		handler.post(check);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}
}
