package com.codapayments.sdk.model;

import java.util.ArrayList;

/** Stand-in for the Coda payments SDK: a payment to make. */
public class PayInfo {
	public final String apiKey;
	public final String transactionId;
	public final ArrayList<ItemInfo> items;

	public PayInfo(String apiKey, String transactionId, short country, short currency, String environment,
			ArrayList<ItemInfo> items) {
		this.apiKey = apiKey;
		this.transactionId = transactionId;
		this.items = items;
	}
}
