/*
 * Checks how Game starts under Robolectric and how it behaves afterwards: the launch path, the
 * start dialog, timers, brightness, the loading overlay, and how keys, focus and new intents reach
 * Lua. Every test launches Game through GameTesting.launch, which also makes sure the local ad
 * server is running. Tests advance the main looper's clock with ShadowLooper so that delayed work
 * runs. They settle before reading AppActivity's recorded Lua calls or dictionary values.
 */
package com.lanveria.enginesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.lanveria.app.AppStartDialog;
import com.lanveria.made.AppActivity;

import pushservice.PushService;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	/**
	 * Counts the views a window manager holds. An overlay added straight to the window manager,
	 * rather than into the activity's layout, shows up only here.
	 */
	private static int overlays(WindowManager wm) {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
	}

	@Test
	public void startsFromAPushNotification() throws Exception {
		// A push message comes to the registered game; its notification opens the game again.
		GameTesting.launch(null);
		// The first launch has to happen before deliver, because the notification that deliver
		// posts supplies, through its content intent, the intent for the second launch.
		Bundle message = new Bundle();
		message.putString("title", "Tournament");
		message.putString("message", "It starts now");
		assertTrue(PushService.deliver(message));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("It starts now", note.extras.getString(Notification.EXTRA_TEXT));
		// Clearing the log means the poll below sees only ad requests made by this second start.
		GameTesting.adServer().log.clear();
		// getSavedIntent unwraps the PendingIntent so the notification's intent can start Game
		// directly.
		Game game = GameTesting.launch(shadowOf(note.contentIntent).getSavedIntent()).get();

		assertTrue(game.mGLView instanceof GLSurfaceView);
		assertEquals(com.chunlei.apshid.R.id.gl_surfaceview, game.mGLView.getId());
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start instanceof AppStartDialog);
		assertTrue(start.isShowing());
		// The start dialog is stretched to the full width of the display.
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, start.getWindow().getAttributes().width);
		// A start from the notification records start_way "1". The launcher test below shows that
		// a plain start leaves it unset.
		assertEquals("1", AppActivity.dict_get_string("TerminalInfoTable", "start_way"));
		assertNotNull(ShareSDK.getPlatformList());
		assertEquals("1.0", Game.versionName);
		boolean adsAsked = false;
		// The ad request has not been made yet when launch returns, so it is polled for: up to 100
		// tries 50 ms apart, about 5 s, before the test fails.
		for (int i = 0; i < 100 && !adsAsked; i++) {
			Thread.sleep(50);
			adsAsked = GameTesting.adServer().log.toString().contains("ads ");
		}
		assertTrue(adsAsked);
	}

	@Test
	public void launcherStartLeavesStartWayUnset() throws Exception {
		// Even with a from extra of 0, start_way is never written.
		GameTesting.launch(new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("from", 0));
		assertNull(AppActivity.dict_get_string("TerminalInfoTable", "start_way"));
	}

	@Test
	public void startDialogClosesOnTheSecondReadySignal() throws Exception {
		Game game = GameTesting.launch(null).get();
		Dialog start = ShadowDialog.getLatestDialog();
		// Eight seconds of idle time do not close the dialog; only dismissStartDialogByJavaAndLua
		// does. Here one call is enough because the launch already gave one of the two signals. A
		// dialog shown again by showStartDialog starts counting afresh and needs two calls.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertTrue(start.isShowing());
		game.dismissStartDialogByJavaAndLua();
		assertFalse(start.isShowing());

		game.showStartDialog();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(start, again);
		game.dismissStartDialogByJavaAndLua();
		assertTrue(again.isShowing());
		game.dismissStartDialogByJavaAndLua();
		assertFalse(again.isShowing());
	}

	@Test
	public void timersFireUnlessClearedOrOutOfRange() throws Exception {
		Game game = GameTesting.launch(null).get();
		// a timer whose id is also a request (1036, the chip page) only fires the timer
		Game.SetTimeout(1036, 300);
		Game.SetTimeout(1500, 300);
		Game.SetTimeout(1501, 300);
		// 1501 is cleared before it fires, so only 1036 and 1500 ever fire.
		Game.ClearTimeout(1501);
		Game.SetTimeout(999, 300);
		Game.SetTimeout(2000, 300);
		// 999 and 2000 are never posted to the game handler at all, while 1036, 1500 and 1501 are
		// accepted.
		assertFalse(Game.getGameHandler().hasMessages(999));
		assertFalse(Game.getGameHandler().hasMessages(2000));
		// At 299 ms nothing has fired. One more second passes the 300 ms delay, and both remaining
		// timers fire.
		ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
		GameTesting.settle(game);
		assertEquals(0, GameTesting.calls("event_system_timer"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GameTesting.settle(game);
		assertEquals(2, GameTesting.calls("event_system_timer"));
		// SystemTimer's Id holds, as a string, the last timer to fire. Here that is 1500, which
		// was set after 1036 with the same delay.
		assertEquals("1500", AppActivity.dict_get_string("SystemTimer", "Id"));
		// Firing 1036 as a timer must not open the page popup that request 1036 opens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void brightnessFromSavedValueAndRequest1202() throws Exception {
		// Saved before launch so that Game's start reads it into the window's screenBrightness.
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putFloat("brightness", 0.6f).commit();
		Game game = GameTesting.launch(null).get();
		assertEquals(0.6f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		GameTesting.request(game, 1202, "{\"brightness\":0.5}");
		assertEquals(0.5f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		// Neither 0.05 nor text that is not JSON changes the brightness from 0.5, so a value that
		// low is not applied.
		GameTesting.request(game, 1202, "{\"brightness\":0.05}");
		GameTesting.request(game, 1202, "not json");
		assertEquals(0.5f, game.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void loadingOverlayShowsAndCloses() throws Exception {
		Game game = GameTesting.launch(null).get();
		WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int before = overlays(wm);
		// 515 adds an overlay straight to the window manager, and on its own the overlay is gone
		// within 10 s.
		GameTesting.request(game, 515, "");
		assertEquals(before + 1, overlays(wm));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(before, overlays(wm));

		GameTesting.request(game, 515, "");
		// 516 after 515 removes the overlay exactly 1000 ms later: it is still there at 999 ms and
		// gone one millisecond after.
		GameTesting.request(game, 516, "");
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals(before + 1, overlays(wm));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(before, overlays(wm));

		GameTesting.request(game, 515, "");
		// 517 removes the overlay at once, with no delay.
		GameTesting.request(game, 517, "");
		assertEquals(before, overlays(wm));
	}

	@Test
	public void keysFocusAndNewIntentReachLua() throws Exception {
		ActivityController<Game> controller = GameTesting.launch(null);
		Game game = controller.get();
		// BACK and MENU reach Lua as event_java_handler calls whose id is the key code. onKeyDown
		// returns true for BACK, so the key is consumed.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		GameTesting.settle(game);
		assertEquals(KeyEvent.KEYCODE_BACK, AppActivity.getLastLuaCall("event_java_handler").dict.get("id"));
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GameTesting.settle(game);
		assertEquals(KeyEvent.KEYCODE_MENU, AppActivity.getLastLuaCall("event_java_handler").dict.get("id"));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		GameTesting.settle(game);
		// VOLUME_UP is not forwarded, so the count stays at two.
		assertEquals(2, GameTesting.calls("event_java_handler"));

		game.onWindowFocusChanged(false);
		game.onWindowFocusChanged(true);
		GameTesting.settle(game);
		// Losing focus sends nothing; only regaining focus reaches Lua, and only once.
		assertEquals(1, GameTesting.calls("onWindowFocusChanged"));

		// The extras become a JSON object sent to onNewIntent, and the new intent replaces the
		// value of getIntent.
		controller.newIntent(new Intent().putExtra("room", "7"));
		GameTesting.settle(game);
		assertEquals("{\"room\":\"7\"}", AppActivity.getLastLuaCall("onNewIntent").dict.get("data"));
		assertEquals("7", game.getIntent().getStringExtra("room"));
	}
}
