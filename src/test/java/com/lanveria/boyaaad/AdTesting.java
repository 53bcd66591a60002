/*
 * Helpers shared by the ad tests. start runs an AdServer and publishes its base address as the
 * ad.server.base system property, and tests call it before init. init runs the SDK's init with
 * fixed credentials and then settle. settle blocks until requests already queued in the SDK have
 * answered and the main looper is idle. dropWall clears the wall's dialog. idleUntil polls for
 * view work that worker threads post back.
 */
package com.lanveria.boyaaad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.AdServer;

/** Starts the ad server stand-in and waits for the ad SDK's request queue. */
public class AdTesting {
	public static AdServer start() throws Exception {
		AdServer server = new AdServer();
		System.setProperty("ad.server.base", server.start());
		return server;
	}

	public static void init(Context c) throws Exception {
		AdDataManagement.getInstance().init(c, "YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET");
		settle(c);
	}

	/** The SDK runs its requests in order on one thread: two queued requests pass everything before them. */
	public static void settle(Context c) throws Exception {
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			// Each report is a real request on the SDK's queue. Both onSuccess and onError count
			// down, so settle still returns when the server fails or is stopped.
			AdDataManagement.getInstance().aDshowReport("exposure", "[]", c, new ResponseListener<HttpResult>() {
				public void onSuccess(HttpResult r) {
					done.countDown();
				}

				public void onError(HttpResult r) {
					done.countDown();
				}
			});
			// Each of the two requests gets up to ten seconds; past that the test fails instead of
			// hanging.
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("ad requests did not finish");
			}
		}
		// Callbacks that the finished requests posted to the main looper run here, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The wall's one dialog outlives its activity and its test: each test starts and ends without one. */
	public static void dropWall() throws Exception {
		AdWallManager.getInstance().cancelSudokuDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling alone leaves the dialog instance in the private dlg field. Nulling it by
		// reflection is what leaves the singleton without one.
		Field dlg = AdWallManager.class.getDeclaredField("dlg");
		dlg.setAccessible(true);
		dlg.set(AdWallManager.getInstance(), null);
	}

	/** Idles the main looper until the view work of a worker thread has arrived (at most 5 s). */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 100 rounds of a 50 ms sleep followed by an idle give the 5 s bound. The loop ends
		// without failing on timeout, so callers assert the condition themselves afterwards.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
