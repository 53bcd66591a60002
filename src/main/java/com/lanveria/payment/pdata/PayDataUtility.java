/*
 * Collects payment events and sends them to the pay server. addPayData queues timestamped events
 * in the StatisticsManager singleton. sendPayData copies the caller's parameters and adds the
 * shared ptype, the product id and all queued events, which empties the queue. It then posts the
 * copy to pay/pdata on a new thread. StatisticsManager.init must run first, or the context and
 * product id sent are null.
 */
package com.lanveria.payment.pdata;

import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Pay statistics: events (start, reback...) gathered for one payment and sent to the pay server with
 * its parameters and ptype ("1" success, "2" failure).
 */
public class PayDataUtility {
	/**
	 * The ptype is shared across threads, so it is read and written only under the class lock.
	 */
	private static String sPtype = "";

	public static synchronized void setPtype(String ptype) {
		sPtype = ptype;
	}

	public static void addPayData(String event, String code, String msg) {
		JSONObject item = new JSONObject();
		try {
			item.put("event", event);
			item.put("time", System.currentTimeMillis());
			item.put("code", code);
			item.put("msg", msg);
		} catch (Exception e) {
		}
		// The event is queued even if a put threw, in which case it has fewer keys.
		StatisticsManager.getInstance().addEvent(item);
	}

	/** Sends on a worker thread; a failure to send is only logged. */
	public static void sendPayData(HashMap<String, String> params) {
		final StatisticsManager manager = StatisticsManager.getInstance();
		// A copy is used so the caller's map is never changed and the worker thread gets a map no
		// one else touches.
		final HashMap<String, String> data = new HashMap<String, String>(params);
		synchronized (PayDataUtility.class) {
			data.put("ptype", sPtype);
		}
		// String.valueOf turns a product id that was never set into the text "null".
		data.put("gproductid", String.valueOf(manager.getGproductid()));
		// takeEvents empties the queue, so each event is sent at most once, even if this post
		// fails.
		data.put("events", manager.takeEvents());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is discarded, so the caller never learns the outcome.
				BHttpRequest.requestNewPost(manager.getContext(), BConstant.getPayUrl("pay/pdata"), data);
			}
		}).start();
	}
}
