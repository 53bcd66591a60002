/*
 * Checks the ad SDK inside the launched Game. Start leaves both ad types on with three wall ads.
 * Lua requests then act on it: 1053 shows the recommend bar, 1054 removes it, 1057 clears it, 1055
 * opens the interstitial, 1056 opens the wall and 1037 forwards an ad event. setUp takes the
 * AdServer from GameTesting.adServer, launches Game and settles the SDK's queued start requests.
 */
package com.lanveria.enginesh;

import static com.lanveria.boyaaad.admanager.AdDataManagement.NROMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdServer;

/** Jobs 30-34: the ad SDK as Game's start sets it up against the ad stand-in, and Lua's ad requests. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
	AdServer server;
	Game game;

	@Before
	public void setUp() throws Exception {
		// Dropped before the test as well, because the wall dialog lives in a singleton that an
		// earlier test class may have left set.
		AdTesting.dropWall();
		server = GameTesting.adServer();
		game = GameTesting.launch(null).get();
		AdTesting.settle(game);
	}

	@After
	public void tearDown() throws Exception {
		AdTesting.dropWall();
	}

	@Test
	public void startSetsUpAdsAndLuaShowsRemovesAndClearsTheRecommendBar() throws Exception {
		AdDataManagement ads = AdDataManagement.getInstance();
		assertEquals(NROMAL, ads.getAppWallState());
		assertEquals(NROMAL, ads.getAppInterstitialState());
		assertEquals(3, ads.getAppWallLIst().size());

		GameTesting.request(game, 1053, "{}");
		// Robolectric only records the start, so the service is built and started by hand for the
		// bar to appear.
		Intent started = shadowOf(game).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started)
				.create().startCommand(0, 1);
		GameTesting.settle(game);
		assertTrue(MyWindowManager.isWindowShowing());

		// 1054 hides the window and stops the very service that the bar came from.
		GameTesting.request(game, 1054, "{}");
		assertFalse(MyWindowManager.isWindowShowing());
		assertEquals(started.getComponent(), shadowOf(game).getNextStoppedService().getComponent());

		GameTesting.request(game, 1053, "{}");
		// A second start id on the same service instance brings the bar back before 1057 clears
		// it.
		service.startCommand(0, 2);
		GameTesting.settle(game);
		assertTrue(MyWindowManager.isWindowShowing());
		GameTesting.request(game, 1057, "{}");
		// Clearing resets the isShow flag as well as removing the window.
		assertFalse(MyWindowManager.isShow || MyWindowManager.isWindowShowing());
		service.destroy();
	}

	@Test
	public void interstitialShowsTheAdAndEachButtonClosesIt() throws Exception {
		// The same flow runs once per button, and each run opens a new dialog.
		for (int button : new int[] { R.id.btn_interstitial_exit, R.id.btn_interstitial_close }) {
			GameTesting.request(game, 1055, "{}");
			final Dialog dialog = ShadowDialog.getLatestDialog();
			// The ad image arrives from a worker thread, so the looper is idled until the image
			// view turns visible.
			AdTesting.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return dialog.findViewById(R.id.image_interstitial_ad).getVisibility() == View.VISIBLE;
				}
			});
			ImageView image = (ImageView) dialog.findViewById(R.id.image_interstitial_ad);
			assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
			// The exit button's label comes from the game's resources, not from the SDK's.
			assertEquals(game.getString(com.chunlei.apshid.R.string.union_boyaagameAD_btnCancel),
					((android.widget.Button) dialog.findViewById(R.id.btn_interstitial_exit)).getText().toString());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void wallShowsTheAdsAndReportsExposure() throws Exception {
		// Counts are taken before the request, since setUp's start may already have reported
		// exposures. Only the difference is checked.
		int exposed = server.count("exposure 11");
		GameTesting.request(game, 1056, "{}");
		AdTesting.settle(game);
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wall.isShowing());
		assertEquals(3, ((GridView) wall.findViewById(R.id.gv_app)).getAdapter().getCount());
		assertEquals(exposed + 1, server.count("exposure 11"));
	}

	@Test
	public void adEventFromLuaReachesTheAdServer() throws Exception {
		int clicks = server.count("click 21");
		// The request's JSON carries type and data to the ad server, which counts one more click
		// for group 21.
		GameTesting.request(game, 1037, "{\"type\":\"click\",\"data\":[{\"adgroup_id\":21}]}");
		AdTesting.settle(game);
		assertEquals(clicks + 1, server.count("click 21"));
	}
}
