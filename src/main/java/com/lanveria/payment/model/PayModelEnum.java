/*
 * Lists the supported payment modes, each with a pmode code, a pay type of sdk, web or sms, an
 * imgUrl value and optional goods and mode filter classes. getModelByPmode maps a server code back
 * to a constant, and getSupportedPmode lists every code in declaration order. filterGoods and
 * needFiltered create a fresh filter instance by reflection on each call.
 */
package com.lanveria.payment.model;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.paymode.easy2pay.Easy2PayFilter;
import com.lanveria.payment.paymode.fortumo.FortumoFilter;

import java.util.ArrayList;
import java.util.List;

public enum PayModelEnum {

	MY_CARD("422", "sdk", "mycard", ""),//接入部分用MyCardSdk
	
	MYCARD_ATM("415","web","mycardatm",""),

	MYCARD_MOBILE("414","web","mycardmob",""),
	
	/**
	 * Shares imgUrl mycard with MY_CARD but is a web mode with its own code.
	 */
	MYCARD_NEW("418","web","mycard",""),

	GASH_CARD_HK("411", "web", "gashcardhk", ""),
	
	GASH_CARD_TW("412", "web", "gashcardtw", ""),
	
	GASH_MOBILE_TW("413", "web", "gashmobtw", ""),
	
	GASH_CARD_NEW("417", "web", "gashcardnew", ""),
	
	GASH_MEMBER_NEW("420", "web", "gashmemnew", ""),
	
	CHECKOUT("409", "sdk", "checkout", ""),
	
	/**
	 * Passing both filters as null behaves the same as the four-argument form.
	 */
	TAIWAN_SMS("416", "sms", "tw_sms", "", null, null),
	
	/**
	 * Has only a mode filter, so needFiltered may hide it while its goods stay unfiltered.
	 */
	FORTUMO("410", "sms", "fortumo", "", null, FortumoFilter.class),
	
	/**
	 * Both EASY_2_PAY constants share imgUrl and filter classes and differ only in pmode.
	 */
	EASY_2_PAY_MALAYSIA("423", "sms", "easy2pay", "", Easy2PayFilter.class, Easy2PayFilter.class),
	
	EASY_2_PAY_THAILAND("209", "sms", "easy2pay", "", Easy2PayFilter.class, Easy2PayFilter.class),
	
	JMT("240", "sms", "jmt", ""),

	NGANLUONG("18", "sdk", "nganluong",""),
	
	UNIPAY("56", "web", "unipay",""),
	
	MOL_MOBILE("153", "web", "mol_mobile",""),
	
	INFOBIP("134", "sms", "infobip",""),
	
	TRUEMONEY("152","sdk","truemoney",""),
	
	ZINGMOBILE("147", "sms", "zingmobile", ""),
	
	CODA_INDOSAT("433","sdk","coda_indosat",""),
	
	CODA_ESIA("268","sdk","coda_esia",""),

	MIMOPAY_UPOINT("432", "sms", "mimopay_upoint",""),
	
	PAYSBUY("107", "web", "paysbuy",""),

	TWMOBILE("421", "sms", "tw_mobile", ""),

	TW_BIANLIFU("419", "sms", "bianlifu", "", null, null);

	
	public static final String PAY_TYPE_SDK = "sdk";
	
	public static final String PAY_TYPE_WEB = "web";
	
	public static final String PAY_TYPE_SMS = "sms";

	public final String pmode;
	public final String payType;
	public final String imgUrl;
	public final String showValue;

	
	/**
	 * Set only for the two EASY_2_PAY constants.
	 */
	private Class<? extends GoodsFilter> goodsFilterClass ;
	
	private PayModelEnum(String pmode, String payType, String imgUrl, String showValue) {
		// Both filter classes are null, so these modes never filter goods and needFiltered returns
		// false.
		this(pmode, payType, imgUrl, showValue, null, null);
	}
	
	/**
	 * True only for payType sdk; web and sms both give false.
	 */
	public boolean isPayBySDK() {
		if (PAY_TYPE_SDK.equals(payType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Linear scan in declaration order that returns the first match, or null if none matches.
	 * pmode must not be null, since equals is called on it.
	 */
	public static PayModelEnum getModelByPmode(String pmode) {
		for (PayModelEnum model : PayModelEnum.values()) {
			if (pmode.equals(model.pmode)) {
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list on each call, ordered as the constants are declared.
	 */
	public static List<String> getSupportedPmode() {
		List<String> pmodes = new ArrayList<String>();
		for (PayModelEnum pm : PayModelEnum.values()) {
			pmodes.add(pm.pmode);
		}
		return pmodes;
	}
	
	/**
	 * Needs a no-argument constructor on the filter class. The filter works on the caller's list,
	 * and exceptions from creating or running it are printed and swallowed.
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
	 * Set only for FORTUMO and the two EASY_2_PAY constants.
	 */
	private Class<? extends PayModelFilter> modelFilterClass ;
	
	private PayModelEnum(String pmode, String payType, String imgUrl, String showValue, Class<? extends GoodsFilter>  goodsFilterClass,
			Class<? extends PayModelFilter>  modelFilterClass) {
		this.pmode = pmode;
		this.payType = payType;
		this.imgUrl = imgUrl;
		this.showValue = showValue;
		this.goodsFilterClass = goodsFilterClass;
		this.modelFilterClass = modelFilterClass;
	}
	
	/**
	 * Returns false when no mode filter is set or when creating or running it throws; otherwise
	 * returns the filter's own answer.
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
