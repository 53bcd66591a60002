/*
 * Prepares each payment test: a fresh PayServer offering modes() for app 7, a plain activity, and
 * ByPayApi initialised with basic info that points at that server. Teardown destroys the SDK view,
 * stops the server and resets every library's paid flag, so no outcome carries over. Subclasses
 * override modes() to change what is offered. await, idle and awaitEvents pump the main looper
 * while background work finishes, and goodsChild reads the page in the goods area.
 */
package com.lanveria.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.PurchaseActivity;
import com.codapayments.sdk.CodaSDK;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.ByPayApi;
import com.mimopay.Mimopay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PayServer;

/** The pay server stand-in, an activity, the SDK initialised for app 7, and a recording callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	protected PayServer server;
	protected Activity activity;
	protected Application app;
	/**
	 * Keeps every callback as a string, in order, for the whole test.
	 */
	protected final Rec cb = new Rec();

	public interface Cond {
		boolean ok();
	}

	/**
	 * A success records its message, a failure its result code and message, and an order its id;
	 * last() is null before any event.
	 */
	public static class Rec implements ByPayCallback {
		public final List<String> events = new ArrayList<String>();

		public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
			events.add("success:" + msg);
		}

		public void onPayFailure(LanveriaPayResultCodes code, String msg) {
			events.add(code + ":" + msg);
		}

		public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> params) {
			events.add("order:" + orderId);
		}

		public String last() {
			return events.isEmpty() ? null : events.get(events.size() - 1);
		}
	}

	@Before
	public void setUpPay() throws Exception {
		server = new PayServer();
		server.setModes("7", modes());
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("sid", "1");
		info.put("appid", "7");
		info.put("sitemid", "u42");
		info.put("mid", "42");
		info.put("isFirstPay", "0");
		// payCnHost is the base URL that start() returns, so the server runs before init; goodsApi
		// holds three %s, for sid, appid and pmode.
		info.put("payCnHost", server.start());
		info.put("goodsApi", server.getBase() + "goods?sid=%s&appid=%s&pmode=%s");
		ByPayApi.init(app, info);
		// 30 idles with 10 ms sleeps give init's background work time to finish.
		idle(30);
	}

	protected String[] modes() {
		return new String[] { "147" };
	}

	@After
	public void tearDownPay() {
		ByPayApi.notifyDestroy();
		server.stop();
		PurchaseActivity.setPaid(false);
		CodaSDK.setPaid(false);
		Mimopay.setPaid(false);
		mp.PaymentActivity.setPaid(false);
	}

	/** Idles the main looper while background work runs, until cond holds (or 10 s). */
	protected static void await(Cond cond) {
		// At most 500 rounds of one idle and a 20 ms sleep. The idle after the loop runs whatever
		// the last round posted, even when cond held at once.
		for (int i = 0; i < 500 && !cond.ok(); i++) {
			idle(1);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		idle(1);
	}

	protected static void idle(int times) {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A single idle returns without sleeping.
			if (times > 1) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected void awaitEvents(final int n) {
		await(new Cond() {
			public boolean ok() {
				return cb.events.size() >= n;
			}
		});
	}

	protected static android.view.View goodsChild(ViewGroup root) {
		// The goods area is the root's second child; the page shown is its first child, or null
		// when the area is empty.
		ViewGroup frame = (ViewGroup) root.getChildAt(1);
		return frame.getChildCount() == 0 ? null : frame.getChildAt(0);
	}
}
