/*
 * The interface each pay mode implements to run one payment.
 */
package com.lanveria.payment.pay.interfaces;

import java.util.HashMap;

/**
 * One pay mode: pays with the order data in extraInfo and reports to the callback.
 */
public interface LanveriaPayable {
	void doLanveriaPayment(String amount, String order, HashMap<String, String> extraInfo, ByPayCallback payCallback);
}
