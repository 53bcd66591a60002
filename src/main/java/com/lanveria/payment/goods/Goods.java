/*
 * Holds one purchasable item that the goods list loader builds. It carries a price, two coin
 * amounts and the parameter map, plus the key and value constants the loader uses to hide
 * first-pay items.
 */
package com.lanveria.payment.goods;

import java.util.HashMap;

public class Goods {
	public static final String GOOD_HOT_SALE_SHOW = "1";// 热销商品的 value 值
	public static String GOOD_HOT_SALE_KEY = "hot_sale";//热销商品的 key 值

	public static final String GOOD_FIRST_PAY_HIDE = "-1";//首充优惠商品不显示的的 value 值
	public static final String GOOD_FIRST_PAY_SHOW = "1";// 首充优惠商品的 value 值
	public static String GOOD_FIRST_PAY_KEY = "first_pay";//首充优惠商品的 key 值

	/**
	 *  商品item 点击事件type
	 */
	private int eventType;
	
	/**
	 * Set from the element's pamount field; stays 0 when that field is missing.
	 */
	private double BPrice; // 商品价格
	
	private long BGameCoins; // 商品获得筹码(游戏币)
	
	private long BLanveriaCoins; // 商品获得博雅币数量
	
	/**
	 * Keys here are stored after the loader's renaming, so pamount appears as amt and id as
	 * productId.
	 */
	private HashMap parameterMap ; // 商品参数

	// 游戏筹码
	public long getBGameCoins() {
		return BGameCoins;
	}


	public void setBGameCoins(long bGameCoins) {
		BGameCoins = bGameCoins;
	}


	// 商品价格
	public double getBPrice() {
		return BPrice;
	}

	public void setBPrice(double bPrice) {
		BPrice = bPrice;
	}

	public long getBLanveriaCoins() {
		return BLanveriaCoins;
	}

	public void setBLanveriaCoins(long bLanveriaCoins) {
		BLanveriaCoins = bLanveriaCoins;
	}

	public HashMap getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(HashMap parameterMap) {
		this.parameterMap = parameterMap;
	}
	
	@Override
	public String toString() {
		// With no map set, the item prints as an empty object instead of throwing, so logging a
		// bare item needs no null check.
		if (parameterMap == null) {
			return "{}";
		}
		return parameterMap.toString();
	}
	
	
}
