/*
 * Drives the ad wall and the floating recommend bar through AdWallManager, against a local
 * AdServer inside a Robolectric activity. The wall test leaves installed apps out of the grid,
 * then checks that taps download apk ads and that a url ad's tap opens its click link. The bar
 * test starts FloatWindowService by hand, drags the bar to both edges, taps it, and checks that
 * clearAll tears everything down. tearDown drops the wall dialog so that no dialog carries over to
 * the next test.
 */
package com.lanveria.boyaaad.admanager;

import static com.lanveria.boyaaad.admanager.AdDataManagement.NROMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.widget.FloatWindowSmallView;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdWallManagerTest {
	AdServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = AdTesting.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() throws Exception {
		AdTesting.dropWall();
		server.stop();
	}

	@Test
	public void wallShowsAdsNotInstalledAndATapDownloadsOrOpensTheClickUrl() throws Exception {
		// With two ads sharing group 11, clicking both downloads twice, yet the server counts a
		// single click 11 report.
		server.wall.get(1).group = 11; // Puzzle and Racer: one ad group
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.chess";
		// With com.example.chess installed and Golf added, the grid shows three ads, so the
		// installed app is left out.
		shadowOf(activity.getPackageManager()).installPackage(chess);
		server.wall.add(new AdServer.Ad(14, "Golf", "com.example.golf", "url", "http://127.0.0.1:9/golf.html"));
		AdTesting.init(activity);

		// showSudokuDialog returns the wall state. settle lets the requests it queued finish
		// before the dialog is read.
		assertEquals(NROMAL, AdWallManager.getInstance().showSudokuDialog(activity, true));
		AdTesting.settle(activity);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) dlg.findViewById(R.id.gv_app);
		assertEquals(3, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		AdTesting.settle(activity);
		grid.performItemClick(null, 1, 1);
		AdTesting.settle(activity);
		// The taps on cells 0 and 1 each queued a DownloadManager request.
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(2, shadowOf(dm).getRequestCount());
		assertEquals(1, server.count("click 11"));

		// Golf is a url ad, so its tap downloads nothing. It starts an activity whose data URI
		// carries type=click and a JSON array naming ad group 14.
		grid.performItemClick(null, 2, 2);
		Uri open = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("click", open.getQueryParameter("type"));
		assertEquals(14, new JSONArray(open.getQueryParameter("data")).getJSONObject(0).getInt("adgroup_id"));
	}

	@Test
	public void recommendBarFloatsWhileShownDragsToAnEdgeAndOpensTheWall() throws Exception {
		AdTesting.init(activity);
		AdWallManager.getInstance().showRecommendBar(activity);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started)
				.create().startCommand(0, 1);
		// Idling lets the service's posted work add the bar to the window manager; the bar is the
		// last view added.
		shadowOf(activity.getMainLooper()).idle();
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = views(wm);
		FloatWindowSmallView bar = (FloatWindowSmallView) views.get(views.size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
		int width = wm.getDefaultDisplay().getWidth();

		// A drag from near the right edge to x=50 and a release snap params.x to 0, the nearer
		// edge. The reverse drag snaps it to the full display width.
		touch(bar, MotionEvent.ACTION_DOWN, width - 10, 200);
		touch(bar, MotionEvent.ACTION_MOVE, 50, 220);
		touch(bar, MotionEvent.ACTION_UP, 50, 220);
		assertEquals(0, params.x);
		touch(bar, MotionEvent.ACTION_DOWN, 10, 200);
		touch(bar, MotionEvent.ACTION_MOVE, width - 50, 200);
		touch(bar, MotionEvent.ACTION_UP, width - 50, 200);
		assertEquals(width, params.x);

		// A down and an up at the same point count as a tap. The tap opens the wall, whose
		// exposure report for group 11 the server then counts.
		touch(bar, MotionEvent.ACTION_DOWN, 30, 30);
		touch(bar, MotionEvent.ACTION_UP, 30, 30);
		AdTesting.settle(activity);
		assertEquals(1, server.count("exposure 11"));

		// A pending download entry lets the test show that clearAll empties the static download
		// map as well as removing the bar.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.put(5L, "Puzzle");
		AdDataManagement.getInstance().clearAll(activity);
		assertFalse(MyWindowManager.isShow);
		assertFalse(views(wm).contains(bar));
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
		service.destroy();
	}

	/**
	 * Robolectric's window manager shadow lists the views currently added to it.
	 */
	private static List<View> views(WindowManager wm) {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Down time and event time are the same instant and the meta state is 0. Only the action and
	 * the coordinates vary between calls.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
