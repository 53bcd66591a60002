package com.lanveria.boyaaad.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.widget.InterstitialAdView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
	AdServer server;
	Activity activity;
	final InterstitialAdManager manager = new InterstitialAdManager();
	int sure;

	@Before
	public void setUp() throws Exception {
		server = AdTesting.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Dialog show() {
		manager.showInterstitialAdDialog(activity, new InterstitialAdView.OnInterstitialListener() {
			public void onSureListener() {
				sure++;
				manager.cancelInterstitialAdDialog();
			}

			public void onCancelListener() {
				manager.cancelInterstitialAdDialog();
			}
		}, android.R.string.ok, android.R.string.cancel);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheCachedAdImageWithItsButtons() throws Exception {
		AdTesting.init(activity);
		final Dialog dialog = show();
		AdTesting.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.findViewById(R.id.image_interstitial_ad).getVisibility() == View.VISIBLE;
			}
		});
		ImageView image = (ImageView) dialog.findViewById(R.id.image_interstitial_ad);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(View.GONE, dialog.findViewById(R.id.error_tv).getVisibility());
		Button exit = (Button) dialog.findViewById(R.id.btn_interstitial_exit);
		assertEquals(activity.getString(android.R.string.cancel), exit.getText().toString());
		exit.performClick();
		assertEquals(1, sure);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutAnInterstitialShowsTheNoAdText() throws Exception {
		server.adTypes = new String[] { "1" };
		AdTesting.init(activity);
		Dialog dialog = show();
		assertTrue(dialog.isShowing());
		TextView error = (TextView) dialog.findViewById(R.id.error_tv);
		assertEquals(activity.getString(R.string.no_ad_tip), error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.image_interstitial_ad).getVisibility());
	}
}
