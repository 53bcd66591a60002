/*
 * Creates a MyCard order through BUtility.OrderTask without a progress dialog. Once the order
 * exists, the raw order JSON goes to the order-create callback first, and only then does the pay
 * page open.
 */
package com.lanveria.payment.paymode.mycard;

import android.app.Activity;
import android.content.Context;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates a MyCard order and finishes the payment itself: the order is reported to the ByPayCallback
 * and its MyCard page opens in the shopping view; a failed order ends in STATUS_CREATE_ORDER_FAILED.
 */
public class MyCardCreateOrderTask {
	private final Context mContext;
	private final LanveriaOrderCreateCallback<JSONObject> mOrderCallback;
	private final ByPayCallback mCallback;

	public MyCardCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> orderCallback,
			ByPayCallback callback) {
		mContext = context;
		mOrderCallback = orderCallback;
		mCallback = callback;
	}

	/**
	 * When there is no network, OrderTask.start only shows a toast, so neither callback runs.
	 */
	public void execute(HashMap<String, String> params) {
		new BUtility.OrderTask(mContext, params, mCallback) {
			@Override
			protected void onOrder(JSONObject data, HashMap<String, String> orderParams) {
				mOrderCallback.onCallback(data);
				// The context given to the constructor must be an Activity, or this cast throws
				// ClassCastException.
				BUtility.openPayPage((Activity) mContext, data, mCallback);
			}
		}.start(false);
	}
}
