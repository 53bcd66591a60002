/*
 * An SMS pay mode that sends "keyword orderId" to the order's shortcode through SmsTask and
 * reports success with the order id when SmsTask calls back.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.SmsTask;

import java.util.HashMap;

/**
 * Easy2Pay SMS billing: sends "keyword orderId" to the order's shortcode (both from the pay server's
 * order data); the operator bills the SMS.
 */
public class Easy2Pay implements LanveriaPayable {
	private final Context mContext;

	public Easy2Pay(Context context) {
		mContext = context;
	}

	/**
	 * The first parameter, amount in the interface, is used as the order id here. The order
	 * parameter is not read.
	 */
	@Override
	public void doLanveriaPayment(final String orderId, String order, HashMap<String, String> extraInfo,
			final ByPayCallback payCallback) {
		String shortcode = extraInfo.get("shortcode");
		String keyword = extraInfo.get("keyword");
		// All three values are required. Without them, failure is reported and no SMS task is
		// created.
		if (orderId == null || shortcode == null || keyword == null) {
			payCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Parameters problem!");
			return;
		}
		try {
			// keyword "PAY" with order id "123" gives the text "PAY 123".
			new SmsTask(mContext, keyword + " " + orderId, shortcode, new Callback<String>() {
				@Override
				public void onCallback(String param) {
					// The callback's argument is ignored, and success always carries the order id.
					payCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, orderId);
				}
			});
		} catch (Exception e) {
			// An exception while creating the task is reported as a failure with its message.
			payCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.getMessage());
		}
	}
}
