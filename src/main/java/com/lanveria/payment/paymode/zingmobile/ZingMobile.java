/*
 * Pays by SMS. doLanveriaPayment turns the PAMOUNT entry into a count of thousands and builds the
 * message text and target number with createSmsContentAndTarget. It then creates an SmsTask for
 * them, whose callback value is passed on as a success. An exception while parsing or building is
 * reported as STATUS_CREATE_ORDER_FAILED with the exception's message.
 */
package com.lanveria.payment.paymode.zingmobile;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.SmsTask;

import java.util.HashMap;

public class ZingMobile implements LanveriaPayable {
    static final String tag = ZingMobile.class.getSimpleName();

    public static final String KEY_MERCHANT_ID = "MerchantId";
    public static final String KEY_THAILAND_SMS_SUFFIX = "ThailandSmsSuffix";

	public ZingMobile(Context c) {
		this.mContext = c;
	}

	@Override
	public void doLanveriaPayment(String amount, String order, HashMap<String, String> extraInfo, final ByPayCallback callback) {
		try {
			int intAmount = Integer.valueOf(extraInfo.get("PAMOUNT"));
			amount = extraInfo.get("order");
			
			// Integer division drops the remainder, so PAMOUNT 5000 gives "5" and 5500 also gives
			// "5". The order entry of extraInfo, not the amount argument, becomes the link id.
			Pair<String, String> messageAndTarget=createSmsContentAndTarget(String.valueOf(intAmount / 1000), amount);
			new SmsTask(mContext,messageAndTarget.first,messageAndTarget.second,
					new Callback<String>() {

						@Override
						public void onCallback(String param) {
							callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, param);
						}
						
					});
		} catch (Exception e) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, e.getMessage());
			e.printStackTrace();
		}
	}
	
	private Pair<String,String> createSmsContentAndTarget(String amount, String linkId) {
        // The content is the fixed prefix, the amount, a space, then the link id after its label.
        // For amount "5" and link id "42" it reads "BOYA5 LinkId#42".
        String content = "BOYA" + amount+ " " + "LinkId#" + linkId;
        String target = "5526";
        Log.d("ZingMobile", "发送" + content + "至" + target);
        return new Pair<String,String>(content,target);
	}
	
	private Context mContext;
}
