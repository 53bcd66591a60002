package com.codapayments.sdk;

import android.content.Context;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

/**
 * Stand-in for the Coda payments SDK: pay answers the handler. Unpaid (the user closes the payment,
 * handleClose with result code 1) unless a test has called setPaid(true); then handleResult with
 * code 0, the items' total price and the transaction id.
 */
public class CodaSDK {
	private static boolean paid;
	private final PaymentResultHandler mHandler;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static CodaSDK getInstance(Context context, PaymentResultHandler handler) {
		return new CodaSDK(handler);
	}

	private CodaSDK(PaymentResultHandler handler) {
		mHandler = handler;
	}

	public void pay(PayInfo info) {
		double total = 0;
		for (ItemInfo item : info.items) {
			total += item.price;
		}
		if (paid && info.apiKey != null && info.apiKey.length() > 0) {
			mHandler.handleResult(new PayResult((short) 0, total, info.transactionId, "OK", "Payment completed"));
		} else {
			mHandler.handleClose(new PayResult((short) 1, total, info.transactionId, "CLOSED", "Payment not completed"));
		}
	}
}
