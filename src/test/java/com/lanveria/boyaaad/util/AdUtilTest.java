package com.lanveria.boyaaad.util;

import static org.junit.Assert.assertEquals;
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
	public void startDownAppEnqueuesTheAppOrToastsWithoutNetwork() {
		AdEntity ad = new AdEntity();
		ad.setName("Puzzle");
		ad.setLink_url("http://127.0.0.1:9/puzzle.apk");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		DownAppUtil.startDownApp(app, ad);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(DownAppUtil.checkIsDownload("Puzzle"));
		assertEquals(app.getString(R.string.start_download_app, "Puzzle"), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(null);
		DownAppUtil.startDownApp(app, ad);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
	}

	@Test
	public void imageCacheLoadsFromNetworkThenSdCardThenMemory() throws Exception {
		AdServer server = AdTesting.start();
		ScreenAdapterUtil.init(app.getResources().getDisplayMetrics()); // as the SDK's init does
		String url = server.getBase() + "img/99_mdpi.png";
		ImageCache cache = new ImageCache();
		assertNotNull(cache.loadBitmap(url, 0, true));
		assertEquals(1, server.count("img 99_mdpi.png"));

		cache.clearCache();
		assertNotNull(cache.loadBitmap(url, 0, true));
		assertEquals(1, server.count("img 99_mdpi.png"));

		File file = new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(url) + ".png");
		assertTrue(file.delete());
		assertNotNull(cache.loadBitmap(url, 0, false));
		cache.clearCache();
		assertNull(cache.loadBitmap(url, 0, false));
		server.stop();
	}
}
