package com.lanveria.payment.paymode.mycard;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates a MyCard order and finishes the payment itself: the order is reported to the ByPayCallback
 * and its MyCard page opens in the shopping view; a failed order ends in STATUS_CREATE_ORDER_FAILED.
 */
public class MyCardCreateOrderTask extends AsyncTask<HashMap<String, String>, Void, JSONObject> {
	private final Context mContext;
	private final LanveriaOrderCreateCallback<JSONObject> mOrderCallback;
	private final ByPayCallback mCallback;
	private HashMap<String, String> mParams;

	public MyCardCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> orderCallback,
			ByPayCallback callback) {
		mContext = context;
		mOrderCallback = orderCallback;
		mCallback = callback;
	}

	@Override
	protected JSONObject doInBackground(HashMap<String, String>... params) {
		mParams = params[0];
		return BUtility.createOrder(mContext, mParams);
	}

	@Override
	protected void onPostExecute(JSONObject data) {
		if (data == null) {
			mCallback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, "create order failed");
			return;
		}
		mOrderCallback.onCallback(data);
		mCallback.onOrderCreated(data.optString("order"), mParams.get("pmode"), BUtility.mergeOrder(mParams, data));
		BUtility.openPayPage((Activity) mContext, data, mCallback);
	}
}
