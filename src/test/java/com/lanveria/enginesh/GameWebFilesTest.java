/*
 * Sends Game its web, file and update requests against a local game server that is started once
 * for the class. It then checks the resulting activity starts, web views, popups, dialogs and
 * files. Asynchronous answers are collected by await, which settles Game and looks for Lua's
 * answer through GameShellTest.answer, repeating until ten seconds pass. Files go under a
 * TemporaryFolder made for each test. Each test launches its own Game and keeps the controller so
 * that lifecycle moves can be checked.
 */
package com.lanveria.enginesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.chunlei.apshid.R;
import com.lanveria.downloader.service.DownloadService;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;

/** Game's web, file and update requests (JOBS.md 11, 14-17) against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameWebFilesTest {
	/**
	 * Request paths are appended straight to this value, for example base + "promotion".
	 */
	private static String base;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<Game> controller;
	private Game game;

	@BeforeClass
	public static void startServer() throws Exception {
		base = new GameServer().start();
	}

	@Before
	public void setUp() throws Exception {
		controller = GameTesting.launch(null);
		game = controller.get();
	}

	/** Waits (at most 10 s) for Lua's answer to request id under event; its data as JSON. */
	private JSONObject await(String event, int id) throws Exception {
		// Each round settles first and then looks, so an answer from a download that finishes
		// later is seen once it reaches Lua. The 20 ms pauses keep the loop from spinning.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			GameTesting.settle(game);
			Map<String, Object> answer = GameShellTest.answer(event, id);
			if (answer != null) {
				// Repeated 1219 requests stay apart because each one uses a different callLuaEvent
				// name.
				return new JSONObject((String) answer.get("data"));
			}
		}
		throw new AssertionError("no " + event + " for " + id);
	}

	/**
	 * JSONObject.quote wraps the text in quotes and escapes it, so paths and URLs can be spliced
	 * into request JSON.
	 */
	private static String q(String text) {
		return JSONObject.quote(text);
	}

	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * Depth-first search of the view tree for the first WebView. It returns null when there is
	 * none, which is how a closed page is detected.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void webPages() throws Exception {
		// 1228 opens the given URL in another activity, and 1212 opens a page of its own choosing
		// with ACTION_VIEW.
		GameTesting.request(game, 1228, "{\"url\":" + q(base + "promotion") + "}");
		assertEquals(Uri.parse(base + "promotion"), started().getData());
		GameTesting.request(game, 1212, "{}");
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	@Test
	public void embeddedWebView() throws Exception {
		View content = game.findViewById(android.R.id.content);
		// 1203 adds a WebView under the content view at the given position and size. Later
		// requests act on that same view: 1204 loads a URL, 1205 goes back, 1209 calls
		// actJSRenderMethod with the request JSON, and 1206 removes and destroys it.
		GameTesting.request(game, 1203, "{\"x\":20,\"y\":40,\"width\":600,\"height\":800,\"url\":" + q(base + "promotion") + "}");
		WebView web = find(content);
		assertEquals(base + "promotion", shadowOf(web).getLastLoadedUrl());
		GameTesting.request(game, 1204, "{\"url\":" + q(base + "files/news.html") + "}");
		assertEquals(base + "files/news.html", shadowOf(web).getLastLoadedUrl());
		// goBack is invoked only when the view says it can go back, so the shadow is told that it
		// can.
		shadowOf(web).setCanGoBack(true);
		GameTesting.request(game, 1205, "{}");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		GameTesting.request(game, 1209, "{\"rank\":3}");
		assertEquals("javascript:actJSRenderMethod({\"rank\":3})", shadowOf(web).getLastLoadedUrl());
		GameTesting.request(game, 1206, "{}");
		assertNull(find(content));
		assertTrue(shadowOf(web).wasDestroyCalled());

		// A view is added even without a url. Destroying the activity must destroy that view and
		// detach it from its parent.
		GameTesting.request(game, 1203, "{\"x\":0,\"y\":0,\"width\":100,\"height\":100}");
		web = find(content);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(web.getParent());
	}

	@Test
	public void downloadsAndUnzip() throws Exception {
		File dir = tmp.getRoot();
		String news = new File(dir, "news.txt").getPath();
		// 1219 downloads to savePath and reports result 1 or 0 through the function named by
		// callLuaEvent.
		GameTesting.request(game, 1219, "{\"httpUrl\":" + q(base + "files/news.txt") + ",\"savePath\":" + q(news)
				+ ",\"timeout\":5000,\"callLuaEvent\":\"onNews\"}");
		assertEquals(1, await("onNews", 1219).getInt("result"));
		assertEquals(GameServer.fileText("news.txt"), new String(java.nio.file.Files.readAllBytes(new File(news).toPath()), "UTF-8"));

		// A failed download: Lua gets result 0 and no file is left.
		String gone = new File(dir, "gone.txt").getPath();
		GameTesting.request(game, 1219, "{\"httpUrl\":" + q(base + "nothing") + ",\"savePath\":" + q(gone)
				+ ",\"timeout\":5000,\"callLuaEvent\":\"onGone\"}");
		assertEquals(0, await("onGone", 1219).getInt("result"));
		// A failed download leaves no partial file at savePath.
		assertFalse(new File(gone).exists());

		String packs = new File(dir, "packs").getPath();
		// 1220 downloads a zip and unpacks it into savePath. With no callLuaEvent given, it
		// answers through event_java_handler.
		GameTesting.request(game, 1220, "{\"httpUrl\":" + q(base + "files/cards.zip") + ",\"savePath\":" + q(packs)
				+ ",\"timeout\":5000}");
		assertEquals(1, await("event_java_handler", 1220).getInt("result"));
		assertTrue(new File(packs, "cards/data/info.json").isFile());

		// 1302 unpacks a zip for Lua; a file that is no zip gives result 0.
		String zip = new File(dir, "cards.zip").getPath();
		GameTesting.request(game, 1219, "{\"httpUrl\":" + q(base + "files/cards.zip") + ",\"savePath\":" + q(zip)
				+ ",\"timeout\":5000,\"callLuaEvent\":\"onZip\"}");
		// The result is not checked here, because this download only puts a zip on disk for 1302.
		await("onZip", 1219);
		String out = new File(dir, "out").getPath();
		GameTesting.request(game, 1302, "{\"zipPath\":" + q(zip) + ",\"savePath\":" + q(out) + ",\"callLuaEvent\":\"onUnzip\"}");
		assertEquals(1, await("onUnzip", 1302).getInt("result"));
		assertTrue(new File(out, "cards/readme.txt").isFile());
		// news.txt is plain text, so unpacking it fails with result 0.
		GameTesting.request(game, 1302, "{\"zipPath\":" + q(news) + ",\"savePath\":" + q(out) + ",\"callLuaEvent\":\"onBad\"}");
		assertEquals(0, await("onBad", 1302).getInt("result"));
	}

	@Test
	public void updateAndInstall() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		// 1207 only starts DownloadService. Robolectric records started services without running
		// them, so the test builds and starts the service itself from the captured intent.
		GameTesting.request(game, 1207, "{\"download_path\":" + q(base + "files/game.apk") + ",\"save_path\":" + q(dir) + "}");
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		JSONObject done = await("event_java_handler", 1207);
		assertEquals(1, done.getInt("result"));
		// save_path in the answer names the file written, and its length must match the server's
		// text for game.apk.
		String apk = done.getString("save_path");
		assertEquals(GameServer.fileText("game.apk").length(), new File(apk).length());

		// 1208 starts an install view of the APK as a package archive. 1240 does the same but
		// takes the path from newApkPath.
		GameTesting.request(game, 1208, "{\"save_path\":" + q(apk) + "}");
		Intent install = started();
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		GameTesting.request(game, 1240, "{\"newApkPath\":" + q(apk) + "}");
		assertEquals(Uri.fromFile(new File(apk)), started().getData());
		// Without a patch APK nothing is installed.
		GameTesting.request(game, 1240, "{}");
		assertNull(started());
	}

	@Test
	public void assetPages() throws Exception {
		// Each id opens its asset page in a popup, and the secrecy back button closes every one of
		// these popups.
		int[] ids = { 1036, 1115, 1116 };
		String[] pages = { "chip.html", "secrecy.html", "service.html" };
		for (int i = 0; i < 3; i++) {
			GameTesting.request(game, ids[i], "{}");
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertEquals("file:///android_asset/html/" + pages[i], shadowOf(find(popup.getContentView())).getLastLoadedUrl());
			popup.getContentView().findViewById(R.id.lanveria_secrecy_backbtn).performClick();
			assertFalse(popup.isShowing());
		}
		// SecrecyActivity loads the page named by its fileName extra from the same html asset
		// folder, and its back button finishes the activity.
		Intent intent = new Intent(game, SecrecyActivity.class).putExtra("fileName", "service.html");
		SecrecyActivity page = Robolectric.buildActivity(SecrecyActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.lanveria_secrecy_webview);
		assertEquals("file:///android_asset/html/service.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.lanveria_secrecy_backbtn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void promotionDialog() throws Exception {
		// 1041 shows a dialog with a WebView that loads the URL and a close view that dismisses
		// the dialog.
		GameTesting.request(game, 1041, "{\"url\":" + q(base + "promotion") + "}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.lanveria_activity_webview);
		assertEquals(base + "promotion", shadowOf(web).getLastLoadedUrl());
		dialog.findViewById(R.id.lanveria_activity_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
