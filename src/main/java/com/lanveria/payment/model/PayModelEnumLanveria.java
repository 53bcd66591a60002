/*
 * Enumerates payment modes with their own pmode codes, each holding a pay type of sdk, web or sms,
 * an imgUrl value and optional goods and mode filter classes. Lookup by code scans the constants
 * in order, and the supported list repeats every code in that order. The filter methods
 * instantiate the configured class on each call and fall back to doing nothing or answering false.
 */
package com.lanveria.payment.model;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.paymode.easy2pay.Easy2PayFilter;
import com.lanveria.payment.paymode.fortumo.FortumoFilter;

import java.util.ArrayList;
import java.util.List;

public enum PayModelEnumLanveria {

	MY_CARD("11", "sdk", "mycard", ""),//接入部分用MyCardSdk
	
	/**
	 * Uses the same imgUrl as MY_CARD but is a web mode with a separate code.
	 */
	MYCARD_NEW("67","web","mycard",""),
	
	MYCARD_ATM("354","web","mycardatm",""),

	MYCARD_MOBILE("49","web","mycardmob",""),

	GASH_CARD_HK("106", "web", "gashcardhk", ""),
	
	GASH_CARD_TW("102", "web", "gashcardtw", ""),
	
	GASH_MOBILE_TW("105", "web", "gashmobtw", ""),
	
	GASH_CARD_NEW("47", "web", "gashcardnew", ""),
	
	GASH_MEMBER_NEW("420", "web", "gashmemnew", ""),
	
	CHECKOUT("12", "sdk", "checkout", ""),
	
	TAIWAN_SMS("197", "sms", "tw_sms", "", null, null),
	
	/**
	 * Has only a mode filter, so goods for this mode are never filtered.
	 */
	FORTUMO("239", "sms", "fortumo", "", null, FortumoFilter.class),
	
	/**
	 * The two EASY_2_PAY constants share imgUrl and both filter classes, so only pmode tells them
	 * apart.
	 */
	EASY_2_PAY_MALAYSIA("161", "sms", "easy2pay", "", Easy2PayFilter.class, Easy2PayFilter.class),
	
	EASY_2_PAY_THAILAND("209", "sms", "easy2pay", "", Easy2PayFilter.class, Easy2PayFilter.class),
	
	JMT("240", "sms", "jmt", ""),

	NGANLUONG("18", "sdk", "nganluong",""),
	
	UNIPAY("56", "web", "unipay",""),
	
	MOL_MOBILE("153", "web", "mol_mobile",""),
	
	INFOBIP("134", "sms", "infobip",""),
	
	TRUEMONEY("152","sdk","truemoney",""),
	
	ZINGMOBILE("147", "sms", "zingmobile", ""),
	
	CODA_INDOSAT("269","sdk","coda_indosat",""),
	
	CODA_ESIA("268","sdk","coda_esia",""),

	MIMOPAY_UPOINT("205", "sms", "mimopay_upoint",""),
	
	PAYSBUY("107", "web", "paysbuy",""),

	TWMOBILE("247", "sms", "tw_mobile", ""),

	TW_BIANLIFU("285", "sms", "bianlifu", "", null, null);

	
	public static final String PAY_TYPE_SDK = "sdk";
	
	public static final String PAY_TYPE_WEB = "web";
	
	public static final String PAY_TYPE_SMS = "sms";

	public final String pmode;
	public final String payType;
	public final String imgUrl;
	public final String showValue;

	
	/**
	 * Non-null only for the two EASY_2_PAY constants.
	 */
	private Class<? extends GoodsFilter> goodsFilterClass ;
	
	private PayModelEnumLanveria(String pmode, String payType, String imgUrl, String showValue) {
		// Leaves both filters null, so filterGoods does nothing and needFiltered returns false.
		this(pmode, payType, imgUrl, showValue, null, null);
	}
	
	/**
	 * True only for payType sdk; web and sms give false.
	 */
	public boolean isPayBySDK() {
		if (PAY_TYPE_SDK.equals(payType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first constant whose code equals pmode, or null. A null pmode throws because
	 * equals is called on it.
	 */
	public static PayModelEnumLanveria getModelByPmode(String pmode) {
		for (PayModelEnumLanveria model : PayModelEnumLanveria.values()) {
			if (pmode.equals(model.pmode)) {
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Returns a fresh list of all codes in declaration order.
	 */
	public static List<String> getSupportedPmode() {
		List<String> pmodes = new ArrayList<String>();
		for (PayModelEnumLanveria pm : PayModelEnumLanveria.values()) {
			pmodes.add(pm.pmode);
		}
		return pmodes;
	}
	
	/**
	 * Each call creates a new filter through its no-argument constructor, which then edits the
	 * caller's list. Any exception is printed and swallowed.
	 */
	public void filterGoods(Context context, List<Goods> goods) {
		if (this.goodsFilterClass != null) {
			try {
				this.goodsFilterClass.newInstance().doFilter(context, goods);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set for FORTUMO and the two EASY_2_PAY constants only.
	 */
	private Class<? extends PayModelFilter> modelFilterClass ;
	
	private PayModelEnumLanveria(String pmode, String payType, String imgUrl, String showValue, Class<? extends GoodsFilter>  goodsFilterClass,
			Class<? extends PayModelFilter>  modelFilterClass) {
		this.pmode = pmode;
		this.payType = payType;
		this.imgUrl = imgUrl;
		this.showValue = showValue;
		this.goodsFilterClass = goodsFilterClass;
		this.modelFilterClass = modelFilterClass;
	}
	
	/**
	 * False when no mode filter is set or when creating or running it throws; otherwise the
	 * filter's result.
	 */
	public boolean needFiltered(Context context) {
		boolean result = false;
		if (modelFilterClass == null) {
			return result;
		}
		try {
			result = modelFilterClass.newInstance().needFiltered(context);
		} catch (Exception e) {
		}
		return result;
	}

}
