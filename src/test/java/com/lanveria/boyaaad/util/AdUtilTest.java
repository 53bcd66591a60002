/*
 * Unit checks of the SDK's helpers. JsonParseUtil's parsers accept only the 2001 success envelope.
 * DownAppUtil either queues a download with a toast or only toasts when there is no network.
 * ImageCache loads a bitmap from the network, then from the SD card, then from memory.
 */
package com.lanveria.boyaaad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.network.request.RequestConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void parsersReadSuccessRepliesAndRefuseOthers() {
		String ad = "{\"id\":\"7\",\"title\":\"t\",\"imgurl\":\"u\",\"imgsize\":\"1\",\"callback\":\"c\","
				+ "\"download_url\":\"d\",\"type\":1,\"operate\":2}";
		// The AD payload sits inside the envelope as a JSON string, so it is quoted. STAT 4001
		// makes the parser return null.
		assertNotNull(JsonParseUtil.parseAdInfo("{\"STAT\":2001,\"TEXT\":\"\",\"AD\":" + JSONQuote(ad) + "}"));
		assertNull(JsonParseUtil.parseAdInfo("{\"STAT\":4001,\"TEXT\":\"no\",\"AD\":\"\"}"));

		// A 2001 config sets RequestConfig.SERVER_BASE from ser_root and writes the switch prefs,
		// here switch_state true and switch_applist_state false. A 4001 reply returns false.
		String config = "{\"status\":1,\"ser_root\":\"http://127.0.0.1:1/\",\"ad_switch\":0}";
		assertTrue(JsonParseUtil.parseAdSwitchInfo(app, "{\"STAT\":2001,\"TEXT\":\"\",\"CONFIG\":" + JSONQuote(config) + "}"));
		assertEquals("http://127.0.0.1:1/", RequestConfig.SERVER_BASE);
		assertTrue(SharePerenceUtil.getBooleanValue(app, "switch_state"));
		assertFalse(SharePerenceUtil.getBooleanValue(app, "switch_applist_state"));
		assertFalse(JsonParseUtil.parseAdSwitchInfo(app, "{\"STAT\":4001}"));

		// An empty error string means the install was accepted. An error holding an escaped JSON
		// object with a code means it was refused.
		assertTrue(JsonParseUtil.parseInstallDada("{\"error\":\"\"}"));
		assertFalse(JsonParseUtil.parseInstallDada("{\"error\":\"{\\\"code\\\":403,\\\"type\\\":\\\"auth\\\",\\\"message\\\":\\\"no\\\"}\"}"));
	}

	/**
	 * Escapes and quotes a payload so that it can be nested as a string value in an envelope.
	 */
	private static String JSONQuote(String s) {
		return org.json.JSONObject.quote(s);
	}

	@Test
	public void startDownAppEnqueuesTheAppOrToastsWithoutNetwork() {
		AdEntity ad = new AdEntity();
		ad.setName("Puzzle");
		ad.setLink_url("http://127.0.0.1:9/puzzle.apk");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With the default active network the app is queued once, marked as downloading by its
		// name, and announced by a toast.
		DownAppUtil.startDownApp(app, ad);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(DownAppUtil.checkIsDownload("Puzzle"));
		assertEquals(app.getString(R.string.start_download_app, "Puzzle"), ShadowToast.getTextOfLatestToast());

		// Without an active network no second request is queued, and only the network_error toast
		// shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownAppUtil.startDownApp(app, ad);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// downLoadHashMap is static, so the entry added by the first call is removed before later
		// tests run.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
	}

	@Test
	public void imageCacheLoadsFromNetworkThenSdCardThenMemory() throws Exception {
		AdServer server = AdTesting.start();
		ScreenAdapterUtil.init(app.getResources().getDisplayMetrics()); // as the SDK's init does
		String url = server.getBase() + "img/99_mdpi.png";
		ImageCache cache = new ImageCache();
		// The first load fetches from the server and writes the SD card file, so the server counts
		// one request.
		assertNotNull(cache.loadBitmap(url, 0, true));
		assertEquals(1, server.count("img 99_mdpi.png"));

		// With memory cleared, the bitmap comes back from the SD card, since the server's count
		// stays at one.
		cache.clearCache();
		assertNotNull(cache.loadBitmap(url, 0, true));
		assertEquals(1, server.count("img 99_mdpi.png"));

		// With the file deleted, a load with false still succeeds from memory. Once memory is
		// cleared as well it returns null, so false never reaches the network.
		File file = new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(url) + ".png");
		assertTrue(file.delete());
		assertNotNull(cache.loadBitmap(url, 0, false));
		cache.clearCache();
		assertNull(cache.loadBitmap(url, 0, false));
		server.stop();
	}
}
