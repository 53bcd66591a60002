/*
 * Base for pay modes that need a server order first. execute() tags the params with the pay mode
 * and runs BUtility.OrderTask, and on success passes the order id and params to onOrderCreated.
 * Subclasses only implement onOrderCreated.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An SDK pay mode's own order: creates it on the pay server, reports it, then hands the order id and
 * the server's data to the subclass. A failed order ends in STATUS_CREATE_ORDER_FAILED.
 */
public abstract class BasicPayWorkFlow {
	private final Context mContext;
	private final String mPayMode;
	private final ByPayCallback mCallback;

	public BasicPayWorkFlow(Context context, String payMode, ByPayCallback callback) {
		mContext = context;
		mPayMode = payMode;
		mCallback = callback;
	}

	protected abstract void onOrderCreated(String msg, HashMap<String, String> dataMap);

	public void execute(HashMap<String, String> params) {
		// Writes into the caller's map, so "pmode" stays in it after the call.
		params.put("pmode", mPayMode);
		// start(false) is BUtility.OrderTask's own flag. Failures are reported by the task through
		// mCallback.
		new BUtility.OrderTask(mContext, params, mCallback) {
			@Override
			protected void onOrder(JSONObject data, HashMap<String, String> orderParams) {
				// A missing "order" in the server data gives an empty order id.
				BasicPayWorkFlow.this.onOrderCreated(data.optString("order"), orderParams);
			}
		}.start(false);
	}
}
