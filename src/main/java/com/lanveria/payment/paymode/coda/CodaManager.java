/*
 * Runs a Coda payment for an order created by the shared pay workflow. onOrderCreated overrides
 * the workflow's hook and checks that the data map holds the API key, items, country and currency.
 * It turns the JSON items into ItemInfo objects kept in mItemInfos and then calls requestPay.
 * requestPay gives the SDK a PayInfo, with this object as the PaymentResultHandler. The SDK
 * outcome arrives in handleResult or handleClose, and every outcome, like every caught exception,
 * becomes a success or failure call on the caller's ByPayCallback.
 */
package com.lanveria.payment.paymode.coda;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.BasicPayWorkFlow;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodaManager extends BasicPayWorkFlow implements PaymentResultHandler {

	private String TAG = "CodaApps";
	
	private Context mContext ;

	private String mPMode;
	
	private ByPayCallback mByPayCallback;
	
	public static String ENVIRONMENT = "Production";

	/**
	 * Rebuilt from the item list on each order; requestPay starts a payment only when it is
	 * non-empty.
	 */
	private ArrayList<ItemInfo> mItemInfos = null ;
	
	 
	public CodaManager(Context context, String payMode, ByPayCallback payCallBack) {
		super(context,payMode,payCallBack);
		mContext=context;
		mPMode = payMode;
		mByPayCallback = payCallBack;
	}

	/**
	 * msg becomes the Coda transaction id. A missing key, an unparsable number or a malformed item
	 * is reported to the callback as STATUS_FAILURE instead of being thrown.
	 */
	@Override
	protected void onOrderCreated(String msg, HashMap<String, String> dataMap) {
			
		try {
			if(dataMap.containsKey("apiKey") && dataMap.containsKey("items") && dataMap.containsKey("country")
					&& dataMap.containsKey("currency")) {
				String secretKey = dataMap.get("apiKey");
				// Short.valueOf takes only whole numbers in -32768..32767; "360" gives 360, while
				// "ID" or "40000" throws NumberFormatException, which is caught below.
				Short country = Short.valueOf(dataMap.get("country"));//Country id for where the transaction is processed 
				Short currency = Short.valueOf(dataMap.get("currency"));//Currency id for the transaction according to the country specified
				String itemsJsonArray = dataMap.get("items");
				
				if (mItemInfos == null) {
					mItemInfos = new ArrayList<ItemInfo>();
				}
				JSONArray array =  new JSONArray(itemsJsonArray);
				
				// Clearing first keeps items from an earlier order on this instance out of the
				// next payment.
				if (mItemInfos != null) {
					mItemInfos.clear();
				}
				for (int i=0;i<array.length();i++){
					// A non-object element makes this cast throw, and the catch reports the
					// failure; empty objects are skipped.
					JSONObject itemJson = (JSONObject)array.get(i);
					if (itemJson != null && itemJson.length() > 0){
						String name = itemJson.getString("name");
						int code = itemJson.getInt("code");
						int price = itemJson.getInt("price");
						Log.i(TAG,"code=" + code + " ,name=" + name + " ,price=" + price);
						// For {"name":"Coins","code":12,"price":5000} this builds ItemInfo("12",
						// "Coins", 5000, 0): the numeric code becomes a string id and the last
						// argument is always 0.
						ItemInfo itemInfo = new ItemInfo(String.valueOf(code), name, price, (short)0);
						mItemInfos.add(itemInfo);
					}
				}
				requestPay(msg, secretKey, country, currency);
			}else {
				Log.i(TAG, "secretKey problem!");
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Parameters problem!");
			}
		}catch(Exception e) {
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.getMessage());
		}
	}
	
	private void requestPay(String transactionId, String secretKey, Short CountryCode, Short CurrencyCode) {
		
		try {
		
			// If the array was empty or held only empty objects, no payment starts and neither
			// callback method is called.
			if (mItemInfos != null && mItemInfos.size() > 0) {
				
				CodaSDK codaPay = CodaSDK.getInstance(mContext, this);
				// Reset before every payment, so a value assigned to this public static elsewhere
				// does not carry into the PayInfo.
				ENVIRONMENT = "Production";
				PayInfo payInfo = new PayInfo(secretKey, transactionId, CountryCode.shortValue(), CurrencyCode.shortValue(), ENVIRONMENT, mItemInfos);
				codaPay.pay(payInfo);
			}
		}catch(Exception e){
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.getMessage());
		}
	}
	
	@Override
	public void handleResult(PayResult payResult) {
		// A result code of 0 counts as success; the transaction id is sent to the callback as a
		// string.
		if (payResult.getResultCode() == 0) {
			//Success
			String itemName = "Lanveria_Coins";
			String successMsg = new StringBuffer()
					.append("Success! ").append(payResult.getMsisdn()).append(" has been charged ")
					.append(payResult.getTotalPrice()).append(" for ").append(itemName)
					.append("." ).toString();
			Log.i(TAG, successMsg);
			Log.i(TAG, "Total Price : " + payResult.getTotalPrice());
			Log.i(TAG, "Transaction Id : " + payResult.getTxnId());
			mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, String.valueOf(payResult.getTxnId()));
		} else {
			Log.i(TAG, "Transaction failed!");
			Log.e(TAG, "Result Header : " + payResult.getResultHeader());
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, payResult.getResultDesc());
		}
	}

	@Override
	public void handleClose(PayResult payResult) {
		// The success branch matches handleResult's. On failure the description is logged only
		// when non-empty, but it is passed to onPayFailure either way, even when null.
		if (payResult.getResultCode() == 0) {
			//Success
			String itemName = "Lanveria_Coins";
			String successMsg = new StringBuffer()
					.append("Success! ").append(payResult.getMsisdn()).append(" has been charged ")
					.append(payResult.getTotalPrice()).append(" for ").append(itemName)
					.append("." ).toString();
			Log.i(TAG, successMsg);
			Log.i(TAG, "Total Price : " + payResult.getTotalPrice());
			Log.i(TAG, "Transaction Id : " + payResult.getTxnId());
			mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, String.valueOf(payResult.getTxnId()));
		} else {
			if (payResult.getResultDesc() != null && payResult.getResultDesc().length() > 0) {
				Log.i(TAG, payResult.getResultDesc());
			} else {
				Log.i(TAG, "Transaction failed!");
			}
			Log.i(TAG, "Result Header : " + payResult.getResultDesc());
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, payResult.getResultDesc());
		}
	}
}
