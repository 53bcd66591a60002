package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

/** Stand-in for the Coda payments SDK: receives a payment's result. */
public interface PaymentResultHandler {
	void handleResult(PayResult result);

	void handleClose(PayResult result);
}
