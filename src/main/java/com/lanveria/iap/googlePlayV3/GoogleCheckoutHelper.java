/*
 * Turns Lua's purchase JSON into a flat string map and hands it to CheckoutPay, which starts
 * Google Play billing. The activity result must then be passed to onActivityResult, which routes
 * it to the callback set with setCallback. setCallback has to be called before startPurchase.
 */
package com.lanveria.iap.googlePlayV3;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Google Play purchases asked for by Lua (request 1035): the JSON's keys ("productId", "order"...)
 * go to the payment SDK's checkout; the result comes back through onActivityResult and goes to the
 * callback, a success as "purchaseData-INAPP_PURCHASE_DATA-signature".
 */
public class GoogleCheckoutHelper {
	/**
	 * Replaced whenever a different activity asks, so an old activity is not kept.
	 */
	private static GoogleCheckoutHelper instance;
	private final Activity mActivity;
	private ByPayCallback mCallback;

	public static synchronized GoogleCheckoutHelper getInstance(Activity activity) {
		if (instance == null || instance.mActivity != activity) {
			instance = new GoogleCheckoutHelper(activity);
		}
		return instance;
	}

	private GoogleCheckoutHelper(Activity activity) {
		mActivity = activity;
	}

	/** Where the purchase results go (the game hands them to Lua). */
	public void setCallback(ByPayCallback callback) {
		mCallback = callback;
	}

	public void startPurchase(String json) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> it = object.keys(); it.hasNext();) {
				String key = it.next();
				// optString turns every value into text: 5 becomes "5" and nested objects become
				// their JSON text.
				params.put(key, object.optString(key));
			}
		} catch (Exception e) {
			mCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "bad purchase json");
			return;
		}
		// amount and order are null on purpose here, because CheckoutPay reads "productId" and
		// "order" from the map.
		CheckoutPay.getInstance(mActivity, mCallback).doLanveriaPayment(null, null, params, mCallback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when CheckoutPay consumed the result.
		return CheckoutPay.handleActivityResult(requestCode, resultCode, data);
	}
}
