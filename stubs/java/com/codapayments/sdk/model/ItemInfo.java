package com.codapayments.sdk.model;

/** Stand-in for the Coda payments SDK: one item of a payment. */
public class ItemInfo {
	public final String code;
	public final String name;
	public final double price;
	public final short type;

	public ItemInfo(String code, String name, double price, short type) {
		this.code = code;
		this.name = name;
		this.price = price;
		this.type = type;
	}
}
