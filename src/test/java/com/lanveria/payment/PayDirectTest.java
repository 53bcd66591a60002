/*
 * Pays for a single goods item directly through LanveriaPayUtil.payDirectly, one pmode at a time,
 * and checks what reaches the recording callback, the server's orders, the shop view and the
 * started activities. goods() builds the parameter map every request shares, varying only the
 * pmode and amount, and pay() looks up the pay model from the pmode. Counts passed to awaitEvents
 * add up over a test, because cb keeps every event since setup.
 */
package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.vending.billing.PurchaseActivity;
import com.codapayments.sdk.CodaSDK;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.paymode.fortumo.FortumoPayActivity;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.view.ByEmbedWebView;
import com.mimopay.Mimopay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayDirectTest extends PayTestBase {

	/**
	 * Parameters of one goods item; ptype 0, flow 3 and productId 1 are fixed, and PayRulesTest
	 * reuses this for its refusal checks.
	 */
	static HashMap<String, String> goods(String pmode, String amt) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("amt", amt);
		p.put("ptype", "0");
		p.put("desc", "100 chips");
		p.put("flow", "3");
		p.put("pchips", "100");
		p.put("pmode", pmode);
		p.put("productId", "1");
		return p;
	}

	void pay(String pmode, String amt) {
		LanveriaPayUtil.payDirectly(activity, goods(pmode, amt), PayModelEnum.getModelByPmode(pmode), cb);
	}

	/**
	 * Opens the goods view and waits until its goods area holds the goods list, so a later page
	 * has a list to cover.
	 */
	ViewGroup openShop() {
		final ViewGroup root = (ViewGroup) ByPayApi.requestGoodsView(activity, cb).getView();
		await(new Cond() {
			public boolean ok() {
				return goodsChild(root) instanceof ListView;
			}
		});
		return root;
	}

	@Test
	public void webModeOpensOrderPageInTheShop() {
		ViewGroup root = openShop();
		// The order ids seen in these tests join a counter and the pmode, as in O1-411.
		pay("411", "10");
		awaitEvents(1);
		assertEquals("order:O1-411", cb.last());
		Map<String, String> order = server.getOrders().get("O1-411");
		assertEquals("u42", order.get("sitemid"));
		// The web mode shows its order page in the shop's goods area, in place of the list, with a
		// URL built from the server base and the order id.
		ByEmbedWebView web = (ByEmbedWebView) goodsChild(root);
		assertEquals(server.getBase() + "pay/page?order=O1-411", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void zingMobileCancelledAtItsQuestionFails() {
		pay("147", "25000");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm question shows the amount with two decimals: 25000 appears as 25000.00.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("25000.00"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertEquals("STATUS_FAILURE:PAY CANCEL", cb.last());
	}

	@Test
	public void smsChannelsPayWithTheirOrderData() {
		// Each pay here adds two events to the running total, except the 410 start, which adds one
		// before its activity opens; so the totals run 2, 4, 6, 7, 8.
		pay("423", "3");
		awaitEvents(2);
		assertEquals("success:O1-423", cb.last());
		assertEquals("E2P O1-423", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		pay("432", "10");
		awaitEvents(4);
		assertTrue(cb.last().startsWith("STATUS_FAILURE:ERROR"));
		// Mimopay's paid flag decides between failure and success for 432; tearDownPay resets it.
		Mimopay.setPaid(true);
		pay("432", "10");
		awaitEvents(6);
		assertTrue(cb.last().startsWith("success:SUCCESS"));

		pay("410", "1");
		awaitEvents(7);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FortumoPayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("svc7", started.getStringExtra("serverId"));
		assertEquals("sec1", started.getStringExtra("appSecret"));
		// The payment screen is built from the intent the game started, carrying serverId and
		// appSecret. Its paid flag is set first, so it ends with success for order O4-410.
		mp.PaymentActivity.setPaid(true);
		Robolectric.buildActivity(FortumoPayActivity.class, started).create();
		awaitEvents(8);
		assertEquals("success:O4-410", cb.last());
	}

	@Test
	public void sdkModesCreateOrdersAndEndInTheCallback() throws Exception {
		// An unpaid 433 still creates an order before failing, which gives exactly these two
		// events.
		pay("433", "10");
		awaitEvents(2);
		assertEquals(Arrays.asList("order:O1-433", "STATUS_FAILURE:Payment not completed"), cb.events);
		CodaSDK.setPaid(true);
		pay("268", "10");
		awaitEvents(4);
		assertEquals("success:O2-268", cb.last());

		// An unpaid checkout: Play's purchase screen answers, its result handed on as the game does.
		LanveriaPayUtil.payDirectly(activity, goods("409", "1"), PayModelEnum.CHECKOUT, cb);
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PurchaseActivity.class.getName(), buy.intent.getComponent().getClassName());
		// The purchase screen is created from the intent the game started for a result. Its result
		// code and intent go back through notifyonActivityResult with the request code, and the
		// unpaid purchase ends as a failure with response code 1.
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get());
		ByPayApi.notifyonActivityResult(buy.requestCode, screen.getResultCode(), screen.getResultIntent());
		assertEquals("STATUS_FAILURE:RESPONSE_CODE 1", cb.last());
	}

	@Test
	public void noNetworkOrBadGoodsGiveNoCallback() {
		// An empty amount and a pmode with no model (12) are refused before any dialog opens. With
		// no network, 433 shows the no-network toast, and even after 30 idles none of these
		// attempts calls back or creates an order.
		pay("147", "");
		pay("12", "10");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pay("433", "10");
		assertEquals(activity.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
		pay("423", "3");
		pay("411", "3");
		idle(30);
		assertTrue(cb.events.isEmpty());
		assertTrue(server.getOrders().isEmpty());
	}
}
