package com.lanveria.boyaaad.admanager;

import static com.lanveria.boyaaad.admanager.AdDataManagement.ERROR;
import static com.lanveria.boyaaad.admanager.AdDataManagement.NROMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.util.SharePerenceUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdDataManagementTest {
	AdServer server;
	Application app = RuntimeEnvironment.getApplication();
	AdDataManagement m = AdDataManagement.getInstance();

	@Before
	public void setUp() throws Exception {
		server = AdTesting.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initCachesAdsReportsFirstInstallOnceAndDeletesOldImages() throws Exception {
		File old = new File(CacheSdcard.IMAGE_PATH + "old.png");
		old.getParentFile().mkdirs();
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - (server.imageCacheTime + 60) * 1000);
		SharePerenceUtil.saveBoolean(app, true, "is_first");

		AdTesting.init(app);
		assertEquals(NROMAL, m.getAppWallState());
		assertEquals(NROMAL, m.getAppInterstitialState());
		assertEquals(3, m.getAppWallLIst().size());
		assertEquals(21, m.getmCacheAD().getAdgroup_id());
		String image = m.getmCacheAD().getLdpiImageurl(); // density 1.0
		assertTrue(new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(image) + ".png").exists());
		assertFalse(old.exists());
		assertFalse(SharePerenceUtil.getBooleanValue(app, "is_first"));

		AdTesting.init(app);
		assertEquals(1, server.count("install imei"));
	}
}
