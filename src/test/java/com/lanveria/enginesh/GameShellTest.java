/*
 * Drives Game through Lua-style requests and direct Activity callbacks, then checks what reached
 * Lua or Android. Each test starts a fresh Game in setUp. It sends a request through
 * GameTesting.request, which runs the main looper and the Lua thread until both are idle. It then
 * reads either AppActivity's recorded Lua calls, through answer, or Robolectric shadows for
 * started activities, dialogs, the clipboard, broadcasts and the vibrator. Recorded calls are
 * searched from the newest, so a later request with the same id and event hides an earlier one.
 */
package com.lanveria.enginesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Game's shell requests (JOBS.md 7-10, 12, 13, 18), each from Lua's request or Game's call. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	private Game game;

	@Before
	public void setUp() throws Exception {
		// launch builds, sets up and settles the activity, so every test begins with Game fully
		// started. get unwraps the controller, because these tests never move the lifecycle.
		game = GameTesting.launch(null).get();
	}

	/** The dictionary of Lua's last call of event for request id, or null. */
	static Map<String, Object> answer(String event, int id) {
		List<AppActivity.LuaCall> calls = AppActivity.getLuaCalls();
		// Walks backwards so the newest matching call wins, for example the second of two 1051
		// requests. The id is compared with Integer.valueOf(id).equals, so an id stored as another
		// numeric type, such as a Long, does not match.
		for (int i = calls.size() - 1; i >= 0; i--) {
			AppActivity.LuaCall call = calls.get(i);
			if (call.function.equals(event) && Integer.valueOf(id).equals(call.dict.get("id"))) {
				return call.dict;
			}
		}
		// Null means Lua was never called with that event and id. await in GameWebFilesTest takes
		// this as not yet answered and polls again.
		return null;
	}

	/**
	 * Takes the oldest activity start not yet read, or null when none is left. Each call consumes
	 * one, so assertNull(started()) after several requests shows that none of them started
	 * anything.
	 */
	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void activityResults() throws Exception {
		// A request code Game does not know is passed to Lua as request 1225. Its data is a JSON
		// object holding onRequestCode and onResultCode.
		game.onActivityResult(4321, Activity.RESULT_CANCELED, null);
		GameTesting.settle(game);
		assertResult(4321);

		// The image upload flow's codes stay away from Lua; a cancelled pick (1001) reaches it.
		game.onActivityResult(7003, Activity.RESULT_CANCELED, null);
		game.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		GameTesting.settle(game);
		assertResult(1001);
		// A total of two calls, for 4321 and 1001, shows that the 7003 result was dropped rather
		// than overwritten by a later result, which answer alone could not show.
		assertEquals(2, GameTesting.calls("event_java_handler"));
	}

	private static void assertResult(int requestCode) throws Exception {
		// answer returns the newest 1225 call, so only the most recent result is checked. Its data
		// is a JSON string that is parsed here.
		JSONObject result = new JSONObject((String) answer("event_java_handler", 1225).get("data"));
		assertEquals(requestCode, result.getInt("onRequestCode"));
		assertEquals(Activity.RESULT_CANCELED, result.getInt("onResultCode"));
	}

	@Test
	public void passThroughAndFeedback() throws Exception {
		// Ids below 515 are answered with empty data, and the rest echo the request JSON
		// unchanged. For example, 511 yields "" and 520 yields {"n":520}.
		int[] ids = { 511, 514, 520, 710, 715, 717, 723, 811, 812, 1010 };
		for (int id : ids) {
			String json = "{\"n\":" + id + "}";
			GameTesting.request(game, id, json);
			// The id is the assertion message, so a failure names the request that broke.
			assertEquals(id + "", id < 515 ? "" : json, answer("event_java_handler", id).get("data"));
		}
		// When callLuaEvent is present, the answer is a call of that named Lua function instead of
		// event_java_handler. It is still keyed by the request id and carries the whole request
		// JSON.
		GameTesting.request(game, 1218, "{\"callLuaEvent\":\"onMine\",\"n\":1}");
		assertEquals("{\"callLuaEvent\":\"onMine\",\"n\":1}", answer("onMine", 1218).get("data"));
		String[] events = { "sendFeedback", "reSendFeedback", "closeTicket" };
		int[] feedback = { 1118, 1119, 1215 };
		// Each feedback event is looked up by name alone through getLastLuaCall, because only this
		// loop calls it. The ticket value i makes each request's data distinct.
		for (int i = 0; i < 3; i++) {
			GameTesting.request(game, feedback[i], "{\"ticket\":" + i + "}");
			assertEquals("{\"ticket\":" + i + "}", AppActivity.getLastLuaCall(events[i]).dict.get("data"));
		}
	}

	@Test
	public void progressDialog() throws Exception {
		// 1221 shows a dialog whose tips view takes the tips string, and 1222 hides that same
		// dialog. That is why the test keeps the reference instead of asking ShadowDialog again.
		GameTesting.request(game, 1221, "{\"tips\":\"Saving...\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saving...", ((TextView) dialog.findViewById(com.chunlei.apshid.R.id.lanveria_progress_tips)).getText());
		GameTesting.request(game, 1222, "{}");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clipboard() throws Exception {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the str key is copied. The second request, keyed text, leaves the clip as it was.
		GameTesting.request(game, 1048, "{\"str\":\"ROOM-42\"}");
		assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		GameTesting.request(game, 1048, "{\"text\":\"other\"}");
		assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void dialSmsListAndInvites() throws Exception {
		// The number goes into a tel: URI with ACTION_CALL, which places the call instead of only
		// opening the dialer.
		GameTesting.request(game, 1226, "{\"phone\":\"5550100\"}");
		Intent dial = started();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:5550100"), dial.getData());
		GameTesting.request(game, 1300, "{}");
		// 1300 opens the default messaging app through a selector intent carrying
		// CATEGORY_APP_MESSAGING, not through the intent's own action.
		assertTrue(started().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));

		String invite = "\"title\":\"Play\",\"content\":\"Join me\",\"url\":\"http://game.example/\"";
		// Type 1 sends the content as an SMS body with a msgFlag extra. Type 2 wraps an rfc822
		// mail, with the title as its subject, inside an outer intent that is read back through
		// EXTRA_INTENT.
		GameTesting.request(game, 1051, "{\"type\":1," + invite + "}");
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("Join me", sms.getStringExtra("sms_body"));
		assertEquals("msgInvite", sms.getStringExtra("msgFlag"));
		GameTesting.request(game, 1051, "{\"type\":2,\"selectEmailStr\":\"Mail with\"," + invite + "}");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Play", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// An unknown type, or a missing key, opens nothing.
		GameTesting.request(game, 1051, "{\"type\":3," + invite + "}");
		// This request has no content or url key.
		GameTesting.request(game, 1051, "{\"type\":1,\"title\":\"Play\"}");
		// One check covers both requests, because started() returns the oldest start that has not
		// been read.
		assertNull(started());
	}

	@Test
	public void bluetooth() throws Exception {
		// Called directly, as Lua would call it, to store in TerminalInfoTable whether the
		// bluetooth package is installed: 0 before installation, 1 after.
		SystemInfo.isAndroidBluetoothAppExistForLua(game);
		assertEquals(0, AppActivity.dict_get_int("TerminalInfoTable", "bluetooth_app", -1));
		GameTesting.request(game, 1301, "{}");
		// Without the bluetooth app, 1301 wraps a send of the app's own APK file, taken from
		// sourceDir, in an outer intent.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new java.io.File(game.getApplicationInfo().sourceDir)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		PackageInfo bluetooth = new PackageInfo();
		bluetooth.packageName = "com.android.bluetooth";
		shadowOf(game.getPackageManager()).installPackage(bluetooth);
		SystemInfo.isAndroidBluetoothAppExistForLua(game);
		assertEquals(1, AppActivity.dict_get_int("TerminalInfoTable", "bluetooth_app", -1));
		GameTesting.request(game, 1301, "{}");
		// With the bluetooth app installed, the send goes straight to that package with the APK
		// MIME type and no outer intent.
		send = started();
		assertEquals("com.android.bluetooth", send.getPackage());
		assertEquals("application/vnd.android.package-archive", send.getType());
	}

	@Test
	public void shortcutUninstallVibrate() throws Exception {
		// The second call must add nothing: across both calls exactly one INSTALL_SHORTCUT
		// broadcast is allowed.
		game.addShortcut();
		game.addShortcut();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int shortcuts = 0;
		for (Intent intent : sent) {
			shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()) ? 1 : 0;
		}
		assertEquals(1, shortcuts);

		// uninstallApk looks for the package first, and for a package that is not installed it
		// starts no delete activity.
		game.uninstallApk(game, "com.example.puzzle");
		assertNull(started());
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.example.puzzle";
		shadowOf(game.getPackageManager()).installPackage(puzzle);
		game.uninstallApk(game, "com.example.puzzle");
		Intent delete = started();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.puzzle"), delete.getData());

		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		// vibrate and stopVibrate are static, so they reach the vibrator without an instance. The
		// pattern alternates off and on times in milliseconds, and a repeat of -1 plays it once.
		Game.vibrate(new long[] { 0, 200, 100, 200 }, -1);
		assertTrue(vibrator.isVibrating());
		Game.stopVibrate();
		assertFalse(vibrator.isVibrating());
	}
}
