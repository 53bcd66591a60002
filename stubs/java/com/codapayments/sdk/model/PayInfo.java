package com.codapayments.sdk.model;

import java.util.ArrayList;

/** Stand-in for the Coda payments SDK: a payment to make. */
public class PayInfo {
	public final String apiKey;
	public final String transactionId;
	public final short country;
	public final short currency;
	public final String environment;
	public final ArrayList<ItemInfo> items;

	public PayInfo(String apiKey, String transactionId, short country, short currency, String environment,
			ArrayList<ItemInfo> items) {
		this.apiKey = apiKey;
		this.transactionId = transactionId;
		this.country = country;
		this.currency = currency;
		this.environment = environment;
		this.items = items;
	}
}
