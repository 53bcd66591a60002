/*
 * Receives the result of a payment or of creating its order.
 */
package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

/**
 * Payment results. A checkout success carries "purchaseData-INAPP_PURCHASE_DATA-signature" as msg.
 */
public interface ByPayCallback {
	void onPaySuccess(LanveriaPayResultCodes statusCode, String msg);

	void onPayFailure(LanveriaPayResultCodes statusCode, String msg);

	/**
	 * Called once a server order exists, before the payment finishes.
	 */
	void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap);
}
