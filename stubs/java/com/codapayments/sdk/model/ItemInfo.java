package com.codapayments.sdk.model;

/** Stand-in for the Coda payments SDK: one item of a payment. */
public class ItemInfo {
	public final double price;

	public ItemInfo(String code, String name, double price, short type) {
		this.price = price;
	}
}
