/*
 * Exercises AdDataManagement's init against a local AdServer. It covers the cached wall list and
 * interstitial, deletion of outdated cached images, the one-time install report, how the config
 * reply and adTypes decide the wall and interstitial states, and which density image is fetched.
 * setUp starts a fresh server and tearDown stops it. The singleton m keeps its state across inits,
 * so each test sets states or prefs before calling init.
 */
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

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.io.File;
import java.util.ArrayList;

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
		// The file's age is sixty seconds past the server's imageCacheTime, so init must treat it
		// as outdated and delete it.
		File old = new File(CacheSdcard.IMAGE_PATH + "old.png");
		old.getParentFile().mkdirs();
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - (server.imageCacheTime + 60) * 1000);
		// is_first true makes init send the install report and then clear the flag.
		SharePerenceUtil.saveBoolean(app, true, "is_first");

		AdTesting.init(app);
		assertEquals(NROMAL, m.getAppWallState());
		assertEquals(NROMAL, m.getAppInterstitialState());
		assertEquals(3, m.getAppWallLIst().size());
		// init caches the interstitial with ad group 21. At density 1.0 its ldpi image is written
		// under IMAGE_PATH with its derived name plus .png.
		assertEquals(21, m.getmCacheAD().getAdgroup_id());
		String image = m.getmCacheAD().getLdpiImageurl(); // density 1.0
		assertTrue(new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(image) + ".png").exists());
		assertFalse(old.exists());
		assertFalse(SharePerenceUtil.getBooleanValue(app, "is_first"));

		// With is_first now false, a second init must not report again, so the server's successful
		// install count stays at one.
		AdTesting.init(app);
		assertEquals(1, server.count("install imei"));
	}

	private void assertStatesAfterInit(int wall, int interstitial) throws Exception {
		// Starting each state from its opposite makes the check show that init itself wrote the
		// expected value.
		m.setAppWallState(1 - wall);
		m.setAppInterstitialState(1 - interstitial);
		AdTesting.init(app);
		assertEquals(wall, m.getAppWallState());
		assertEquals(interstitial, m.getAppInterstitialState());
	}

	@Test
	public void configAndErrorRepliesDecideTheStates() throws Exception {
		// adStatus 0 turns both types off. With status 1, adTypes decides: "1" enables the wall
		// and "2" the interstitial, and an empty list turns both off.
		server.adStatus = 0;
		assertStatesAfterInit(ERROR, ERROR);
		server.adStatus = 1;
		server.adTypes = new String[] { "1" };
		assertStatesAfterInit(NROMAL, ERROR);
		server.adTypes = new String[0];
		assertStatesAfterInit(ERROR, ERROR);
		server.adTypes = new String[] { "1", "2" };
		assertStatesAfterInit(NROMAL, NROMAL);
		// With the init entity cleared, a mismatched app secret and then an unreachable server
		// each end with both states ERROR.
		m.setInitEntity(null);
		server.appSecret = "another";
		assertStatesAfterInit(ERROR, ERROR);
		server.stop();
		assertStatesAfterInit(ERROR, ERROR);
	}

	@Test
	public void setAppStateEnablesOnlyListedTypesThatHaveAds() {
		// setAppState(NROMAL) enables a type only when adtypes lists it and it has ads. An empty
		// wall list and no cached interstitial therefore give ERROR for both.
		m.adtypes = new String[] { "1", "2" };
		m.setAppWallLIst(new ArrayList<AdEntity>());
		m.setmCacheAD(null);
		m.setAppState(NROMAL);
		assertEquals(ERROR, m.getAppWallState());
		assertEquals(ERROR, m.getAppInterstitialState());
		m.getAppWallLIst().add(new AdEntity());
		m.setmCacheAD(new AdEntity());
		// isShow is set here so the later step can show that turning the wall off also resets the
		// floating bar flag.
		MyWindowManager.isShow = true;
		m.setAppState(NROMAL);
		assertEquals(NROMAL, m.getAppWallState());
		assertEquals(NROMAL, m.getAppInterstitialState());
		m.adtypes = new String[] { "2" };
		m.setAppState(NROMAL);
		assertEquals(ERROR, m.getAppWallState());
		assertFalse(MyWindowManager.isShow);
		assertEquals(NROMAL, m.getAppInterstitialState());
		// ERROR overrides the rest: the interstitial goes off even though an ad is cached.
		m.setAppState(ERROR);
		assertEquals(ERROR, m.getAppInterstitialState());
	}

	@Test
	public void installIsReportedUntilTheServerAcceptsIt() throws Exception {
		// is_first is false during init, so init's own report stays out of the count.
		SharePerenceUtil.saveBoolean(app, false, "is_first");
		AdTesting.init(app);
		SharePerenceUtil.saveBoolean(app, true, "is_first");
		// While the server fails install requests, is_first must stay true so that a later call
		// reports again.
		server.failing.add("install");
		m.reportInstallData(app, "imei");
		AdTesting.settle(app);
		assertEquals(1, server.count("install failed"));
		assertTrue(SharePerenceUtil.getBooleanValue(app, "is_first"));
		server.failing.clear();
		m.reportInstallData(app, "imei");
		AdTesting.settle(app);
		assertFalse(SharePerenceUtil.getBooleanValue(app, "is_first"));
		// After the report is accepted, a third call sends nothing, and the count of successful
		// reports stays at one.
		m.reportInstallData(app, "imei");
		AdTesting.settle(app);
		assertEquals(1, server.count("install imei"));
	}

	@Test
	public void interstitialImageFollowsTheDensityBands() throws Exception {
		// Each pair is the qualifier set on the device and the image suffix fetched for it: mdpi
		// fetches ldpi, and xhdpi fetches hdpi. A new ad group per round, 30 to 33, keeps each
		// fetch apart in the server's count.
		String[][] bands = { { "ldpi", "hdpi" }, { "mdpi", "ldpi" }, { "hdpi", "mdpi" }, { "xhdpi", "hdpi" } };
		for (int i = 0; i < bands.length; i++) {
			RuntimeEnvironment.setQualifiers(bands[i][0]);
			server.interstitial.group = 30 + i;
			AdTesting.init(app);
			assertEquals(bands[i][0], 1, server.count("img " + (30 + i) + "_" + bands[i][1] + ".png"));
		}
	}
}
