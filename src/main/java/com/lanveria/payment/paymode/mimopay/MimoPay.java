/*
 * Runs a payment through the Mimopay library. doLanveriaPayment copies the order, user id,
 * merchant code and the staging and gateway keys from extraInfo into fields, and reports a failure
 * if a required key is missing. It then builds a Mimopay instance bound to mMimopayInterface, maps
 * the pay mode to a channel, and starts the standard flow or, when PAMOUNT is non-zero, the
 * preset-amount flow. mMimopayInterface and MimoPayQuickExecute report through the stored
 * mByPayCallback, so it is assigned first, before anything can throw.
 */
package com.lanveria.payment.paymode.mimopay;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.SimUtil;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class MimoPay implements LanveriaPayable {

    /** 渠道 */
    public static final String SMARTFREN_CHANNEL = "smartfren";
    public static final String UPOINT_CHANNEL = "telkomsel";
    public static final String BCA_CHANNEL = "atm_bca";
    public static final String SEVELIN_CHANNEL = "sevelin";

	public MimoPay(Context c) {
		this.mContext = c;
	}

	@Override
	public void doLanveriaPayment(String amount, String order, HashMap<String, String> extraInfo, ByPayCallback payCallback) {
		// If PAMOUNT is missing or not a number, the exception is caught and the remaining fields
		// keep their defaults. The null keys then fail the isEmpty check below.
		int quickAmount = 0;
		try {
			mByPayCallback = payCallback;
			this.mPMode = extraInfo.get("PMODE");
			quickAmount = Integer.valueOf(extraInfo.get("PAMOUNT"));
			// The amount argument is replaced by the order entry of extraInfo, and that value is
			// what the Mimopay constructor receives as its amount.
			amount = extraInfo.get("order");
			emailOrUserId = extraInfo.get("sitemid");
			
			// This only checks that the keys are present. An empty value passes here and is then
			// rejected by the isEmpty test after the try block.
			if (!extraInfo.containsKey("keystaging") || !extraInfo.containsKey("keygateway")
					|| !extraInfo.containsKey("merchantcode")) {
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Parameters problem!");
				return;
			}
			secretKeyStaging = extraInfo.get("keystaging");
			secretKeyGateway = extraInfo.get("keygateway");
			merchantCode = extraInfo.get("merchantcode");
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(secretKeyStaging) || TextUtils.isEmpty(secretKeyGateway)
				|| TextUtils.isEmpty(amount)) {
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "secretKey problem!");
			return;
		}

		mMimopay = new Mimopay(mContext, emailOrUserId, merchantCode, productName, amount, secretKeyStaging, secretKeyGateway, currency,
				mMimopayInterface);
		mMimopay.enableLog(true);
		mMimopay.enableGateway(true);
		// Zero selects the channel's standard flow. Any other value is passed as a string preset
		// amount, for example PAMOUNT 5000 becomes "5000".
		if (quickAmount == 0) {
			MimoPayExecute(getPayChannel(mPMode));
		} else {
			// the most quick way of execution of pay
			MimoPayQuickExecute(getPayChannel(mPMode), String.valueOf(quickAmount));
		}
	}
	
	/**
	 * get pay channel by pmode
	 * @param pMode pmode of the payment
	 * @return channel of Mimopay
	 * */
	private String getPayChannel(String pMode) {
		// Only the UPOINT pay mode maps to a channel. Any other mode yields an empty string, which
		// matches no branch in either execute method, so no Mimopay call is made.
		if (pMode.equalsIgnoreCase(PayModelEnum.MIMOPAY_UPOINT.pmode)) {
			return UPOINT_CHANNEL;
		}
		return "";
	}
	
	private Context mContext;
	private ByPayCallback mByPayCallback;
	private String mPMode; // pmode of amount
	private Mimopay mMimopay;
	private String emailOrUserId = "";
	private String merchantCode = "";
	private String productName = "Lanveria";
	private String secretKeyStaging = null;
	private String secretKeyGateway = null;
	private String currency = "IDR";
	private boolean mQuietMode = false;
	private String mUrl = "";
	private String payChannel = null;

	public void MimoPayExecute(String payChannel) {
		// Each channel group uses its own Mimopay entry point: top-up for the two top-up channels,
		// ATM for BCA, and airtime for UPoint.
		if (payChannel.equals(SMARTFREN_CHANNEL) || payChannel.equals(SEVELIN_CHANNEL)) {
			mMimopay.executeTopup(payChannel);
		} else if (payChannel.equals(BCA_CHANNEL)) {
			mMimopay.executeATMs(payChannel);
		} else if (payChannel.equals(UPOINT_CHANNEL)) {
			mMimopay.executeUPointAirtime();
		}
	}

	public void MimoPayQuickExecute(String payChannel, String amounts) {
		// The top-up channels take no preset amount, so they are reported as failures straight
		// away. Only the ATM branch sets mQuietMode.
		if (payChannel.equals(SMARTFREN_CHANNEL) || payChannel.equals(SEVELIN_CHANNEL)) {
			mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Quiet Mode not support channel! " + payChannel);
		} else if (payChannel.equals(BCA_CHANNEL)) {
			mMimopay.executeATMs(BCA_CHANNEL, amounts);
			mQuietMode = true;
		} else if (payChannel.equals(UPOINT_CHANNEL)) {
			SimUtil.getPhoneNumber(mContext);
			mMimopay.executeUPointAirtime(amounts);
		}
	}

	MimopayInterface mMimopayInterface = new MimopayInterface() {
		// handler for the return value
		@Override
		public void onReturn(String status, ArrayList<String> messages) {
			// The text is the status, a blank line, then one message per line. With null messages
			// it stays empty. Only SUCCESS, ERROR and FATALERROR reach the callback; any other
			// status is dropped.
			String resultMsg = "";
			if (messages != null) {
				resultMsg += status + "\n\n";
				for (String msg : messages) {
					resultMsg += msg + "\n";
				}
			}

			if (status.equals("SUCCESS")) {
				mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, resultMsg);
			} else if (status.equals("ERROR")) {
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultMsg);
			} else if (status.equals("FATALERROR")) {
				mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultMsg);
			}
		}
	};
}
