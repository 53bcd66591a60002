/*
 * Starts a Fortumo payment by first registering a one-shot receiver on the application context for
 * the payment-status broadcast, and then starting FortumoPayActivity with the goods description,
 * service id and secret taken from extraInfo. The receiver is in place before the activity starts.
 * Its one broadcast turns a billed status into onPaySuccess with the order id, and any other
 * status into onPayFailure carrying that status number.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;

import java.util.HashMap;

import mp.MpUtils;

/**
 * Fortumo SMS billing: starts FortumoPayActivity with the order's service id and secret, then ends the
 * payment on the first payment broadcast that the activity enables.
 */
public class Fortumo implements LanveriaPayable {
	private final Context mContext;

	public Fortumo(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String amount, String order, HashMap<String, String> extraInfo,
			final ByPayCallback payCallback) {
		// The order id reported on success is read from the "order" key of extraInfo, and is null
		// if that key is absent.
		final String orderId = extraInfo.get("order");
		final Context app = mContext.getApplicationContext();
		// The receiver is registered on the application context, so it stays registered after the
		// launching activity finishes.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters on its first broadcast, so one payment gets exactly one
				// callback and later status broadcasts go unseen.
				app.unregisterReceiver(this);
				// A broadcast without the status extra reads as 0, and that number is what a
				// failure message would show.
				if (intent.getIntExtra(MpUtils.EXTRA_BILLING_STATUS, 0) == MpUtils.MESSAGE_STATUS_BILLED) {
					payCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, orderId);
				} else {
					payCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "fortumo billing status "
							+ intent.getIntExtra(MpUtils.EXTRA_BILLING_STATUS, 0));
				}
			}
		}, new IntentFilter(MpUtils.ACTION_PAYMENT_STATUS_CHANGED));
		Intent intent = new Intent(mContext, FortumoPayActivity.class);
		intent.putExtra("productName", extraInfo.get("desc"));
		intent.putExtra("serverId", extraInfo.get("serverId"));
		intent.putExtra("appSecret", extraInfo.get("appSecret"));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(mContext instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
