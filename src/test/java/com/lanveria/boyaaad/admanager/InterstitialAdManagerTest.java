/*
 * Checks the interstitial dialog's branch without an ad. adTypes is limited to "1", so init leaves
 * the interstitial off. showInterstitialAdDialog still shows its dialog, with the no_ad_tip text
 * in a visible error_tv and the ad image view gone.
 */
package com.lanveria.boyaaad.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lanveria.boyaaad.AdTesting;
import com.lanveria.boyaaad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdServer;

/** The interstitial with its ad is job 32's test in GameAdsTest; here the branch without one. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
	@Test
	public void withoutAnInterstitialShowsTheNoAdText() throws Exception {
		AdServer server = AdTesting.start();
		// Only the wall type is enabled, so no interstitial is cached when the dialog is asked
		// for.
		server.adTypes = new String[] { "1" };
		Activity activity = Robolectric.setupActivity(Activity.class);
		AdTesting.init(activity);
		new InterstitialAdManager().showInterstitialAdDialog(activity, null, android.R.string.ok, android.R.string.cancel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView error = (TextView) dialog.findViewById(R.id.error_tv);
		assertEquals(activity.getString(R.string.no_ad_tip), error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.image_interstitial_ad).getVisibility());
		server.stop();
	}
}
