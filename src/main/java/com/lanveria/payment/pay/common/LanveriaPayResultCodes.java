/*
 * Status codes passed to ByPayCallback.
 */
package com.lanveria.payment.pay.common;

public enum LanveriaPayResultCodes {
	STATUS_SUCCESS,
	STATUS_FAILURE,
	STATUS_CREATE_ORDER_FAILED
}
