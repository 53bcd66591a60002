/*
 * Wraps a ByPayCallback so that every result is re-posted to the activity's UI thread, keeping the
 * arguments as given.
 */
package com.lanveria.payment.pay.interfaces.imps;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;

import java.util.HashMap;

/**
 * Hands an SMS payment's results to the caller's callback on the UI thread, whatever thread the
 * channel answers on.
 */
public class PaySmsCallback implements ByPayCallback {
	private final Activity mActivity;
	private final ByPayCallback mCallback;

	public PaySmsCallback(Activity activity, ByPayCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	@Override
	public void onPaySuccess(final LanveriaPayResultCodes statusCode, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallback.onPaySuccess(statusCode, msg);
			}
		});
	}

	@Override
	public void onPayFailure(final LanveriaPayResultCodes statusCode, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallback.onPayFailure(statusCode, msg);
			}
		});
	}

	@Override
	public void onOrderCreated(final String orderId, final String pmode, final HashMap<?, ?> paramsMap) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallback.onOrderCreated(orderId, pmode, paramsMap);
			}
		});
	}

	/**
	 * With a null wrapped callback, results are dropped silently. runOnUiThread runs the call at
	 * once if it is already on the UI thread.
	 */
	private void post(Runnable result) {
		if (mCallback != null) {
			mActivity.runOnUiThread(result);
		}
	}
}
