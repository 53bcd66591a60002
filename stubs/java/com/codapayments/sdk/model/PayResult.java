/*
 * Holds the constructor's values; getMsisdn alone gives a fixed empty string.
 */
package com.codapayments.sdk.model;

/** Stand-in for the Coda payments SDK: a payment's result. */
public class PayResult {
	private final short resultCode;
	private final double totalPrice;
	private final String txnId;
	private final String resultHeader;
	private final String resultDesc;

	public PayResult(short resultCode, double totalPrice, String txnId, String resultHeader, String resultDesc) {
		this.resultCode = resultCode;
		this.totalPrice = totalPrice;
		this.txnId = txnId;
		this.resultHeader = resultHeader;
		this.resultDesc = resultDesc;
	}

	public short getResultCode() {
		return resultCode;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public String getTxnId() {
		return txnId;
	}

	public String getMsisdn() {
		return "";
	}

	public String getResultHeader() {
		return resultHeader;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
