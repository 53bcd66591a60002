/*
 * Routes a payment request to one channel implementation, chosen by the pay-mode string. A caller
 * builds the proxy with a Context and then calls requestCommon with the mode, a parameter map and
 * a ByPayCallback. The map and the callback go to the chosen channel, which reports its outcome
 * through the callback. When no branch matches, or when dispatching throws, the user sees a short
 * toast and the callback is not called.
 */
package com.lanveria.payment.pay.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.paymode.coda.CodaManager;
import com.lanveria.payment.paymode.easy2pay.Easy2Pay;
import com.lanveria.payment.paymode.fortumo.Fortumo;
import com.lanveria.payment.paymode.mimopay.MimoPay;
import com.lanveria.payment.paymode.mycard.MyCardCreateOrderTask;
import com.lanveria.payment.paymode.zingmobile.ZingMobile;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Chooses which kind of payment way to use for a given pay mode.
 */
public class LanveriaPayProxy {

	public final static String tag = LanveriaPayProxy.class.getSimpleName();
	
	/** the field of the application id */
	public static final String KEY_APP_ID = "appid";
	/** the cooperation site unique id **/
	public static final String KEY_SITE_ID = "sid";
	/** the field of user id **/
	public static final String KEY_MID = "mid";
	/** the field of recharge amount **/
	public static final String KEY_SUM = "amt";
	/** the field of site user id **/
	public static final String KEY_SITE_USER_ID = "sitemid";
	/** the field of product type **/
	public static final String KEY_PRODUCT_TYPE = "ptype";
	
	/**
	 * Starts each channel and shows the toasts; the CHECKOUT branch also needs it to be an
	 * Activity.
	 */
	private Context mContext; 
	
	public LanveriaPayProxy(Context context) {
		mContext = context;
	}
	
	public void requestCommon(String type, HashMap<String, String> param, ByPayCallback callback) {
		requestPay(type, param, callback);
	}
	
	/**
	 * Dispatches the payment request to the channel matching the given pay mode.
	 */
	private void requestPay(String type, HashMap<String, String> param, ByPayCallback callback) {
		try {
			// If this yields null for an unknown mode, switching on it throws
			// NullPointerException, and the catch shows the parameter-format toast.
			PayModelEnum payModel = PayModelEnum.getModelByPmode(type);
			Log.d(tag, "type = " + type);
			switch (payModel) {
			case MY_CARD:
				// The order-created listener given here is empty, so results reach the caller only
				// through the ByPayCallback that is also passed to the task.
				new MyCardCreateOrderTask(mContext, new LanveriaOrderCreateCallback<JSONObject>() {

					@Override
					public void onCallback(JSONObject result) {
					}
				}, callback).execute(param);
				break;

			case CHECKOUT:
				// A Context that is not an Activity makes this cast throw, and the catch below
				// handles it.
				CheckoutPay.getInstance((Activity) mContext, callback).doLanveriaPayment(null, null, param, callback);
				break;

			case FORTUMO:
				new Fortumo(mContext).doLanveriaPayment(null, null, param, callback);
				break;

			case EASY_2_PAY_MALAYSIA:
			case EASY_2_PAY_THAILAND:
				// Only the Easy2Pay branches pass an order id, read from the "order" entry; it is
				// null when that key is absent.
				String orderId = param.get("order");
				new Easy2Pay(mContext).doLanveriaPayment(orderId, null, param, callback);
				break;
				
			case MOL_MOBILE:
				break;
				
			case ZINGMOBILE:
				new ZingMobile(mContext).doLanveriaPayment(null, null, param, callback);
				break;
				
			case CODA_INDOSAT:
			case CODA_ESIA:
				// Both Coda operators share one workflow, and only it receives the raw mode
				// string.
				new CodaManager(mContext,type,callback).execute(param);
				break;
			case MIMOPAY_UPOINT:
				new MimoPay(mContext).doLanveriaPayment(null, null, param, callback);
				break;
				
			// Reached by enum constants that have no branch above.
			default:
				Toast.makeText(mContext,  BConstant.getPaymentchannelError(mContext,"paymentchannelError"),Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, BConstant.getParamFormatError(mContext,"paramFormatError"), Toast.LENGTH_SHORT).show();
		}
	}
}
