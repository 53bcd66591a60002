/*
 * Starts a Google Play purchase for the "productId" in extraInfo, with "order" as the payload, and
 * waits for the activity result. handleActivityResult delivers that result once, to the latest
 * instance's callback, and clears the instance. A success reports the purchase data and signature
 * joined by "-INAPP_PURCHASE_DATA-".
 */
package com.lanveria.payment.paymode.checkout;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;

import java.util.HashMap;

/**
 * Google checkout: buys the goods' productId through Google Play billing; the purchase comes back
 * through the activity result. Success gives "purchaseData-INAPP_PURCHASE_DATA-signature".
 */
public class CheckoutPay implements LanveriaPayable {
	/**
	 * The request code passed to startActivityForResult. handleActivityResult ignores any other
	 * code.
	 */
	public static final int REQUEST_CODE = 10001;
	private static CheckoutPay instance;
	private final Activity mActivity;
	private ByPayCallback mCallback;

	/**
	 * Reuses the instance only for the same activity. The callback is replaced on every call.
	 */
	public static synchronized CheckoutPay getInstance(Activity activity, ByPayCallback callback) {
		if (instance == null || instance.mActivity != activity) {
			instance = new CheckoutPay(activity);
		}
		instance.mCallback = callback;
		return instance;
	}

	private CheckoutPay(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void doLanveriaPayment(String amount, String order, HashMap<String, String> extraInfo, ByPayCallback payCallback) {
		// The payment's own callback wins over the one given to getInstance.
		mCallback = payCallback;
		// A missing "order" is sent as an empty payload.
		String payload = extraInfo.get("order");
		Intent buy = PurchaseActivity.getBuyIntent(mActivity, extraInfo.get("productId"), payload == null ? "" : payload);
		mActivity.startActivityForResult(buy, REQUEST_CODE);
	}

	/** Hands a result to the open checkout once; false when it is not one (or was handed already). */
	public static synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || instance == null) {
			return false;
		}
		CheckoutPay checkout = instance;
		// Cleared before dispatching, so a second result for the same request returns false and
		// getInstance builds a new instance next time.
		instance = null;
		checkout.onActivityResult(resultCode, data);
		return true;
	}

	/**
	 * Drops the pending checkout, so a later result is not delivered.
	 */
	public static synchronized void release() {
		instance = null;
	}

	private void onActivityResult(int resultCode, Intent data) {
		if (mCallback == null) {
			return;
		}
		// A null intent gives -1, which means failure. An intent without RESPONSE_CODE reads as 0,
		// which counts as OK.
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// For example, purchaseData "P" and signature "S" give "P-INAPP_PURCHASE_DATA-S".
			mCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, purchaseData + "-INAPP_PURCHASE_DATA-" + signature);
		} else {
			mCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "RESPONSE_CODE " + response);
		}
	}
}
