/*
 * A single-method callback that delivers one result of type T.
 */
package com.lanveria.payment.pay.interfaces;

public interface LanveriaOrderCreateCallback<T> {
	void onCallback(T result);
}
