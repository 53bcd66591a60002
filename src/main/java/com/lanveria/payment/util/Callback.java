/*
 * Defines a one-method callback carrying a single value, which SmsTask uses to hand back the text
 * it sent.
 */
package com.lanveria.payment.util;

public interface Callback<T> {
	void onCallback(T param);
}
