/*
 * Answers each execute call at once: a bad amount gives FATALERROR, else the static paid flag
 * picks SUCCESS or ERROR; the context, the secret keys, enableLog and enableGateway have no
 * effect.
 */
package com.mimopay;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the Mimopay SDK: each execute call answers the interface. Unpaid (ERROR) unless a test
 * has called setPaid(true); then SUCCESS with the transaction's fields. An amount that is not a
 * positive number is a FATALERROR.
 */
public class Mimopay {
	private static boolean paid;
	private final String mUserId;
	private final String mMerchantCode;
	private final String mProductName;
	private final String mTransactionId;
	private final String mCurrency;
	private final MimopayInterface mInterface;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName, String transactionId,
			String secretKeyStaging, String secretKeyGateway, String currency, MimopayInterface callback) {
		mUserId = emailOrUserId;
		mMerchantCode = merchantCode;
		mProductName = productName;
		mTransactionId = transactionId;
		mCurrency = currency;
		mInterface = callback;
	}

	public void enableLog(boolean enable) {
	}

	public void enableGateway(boolean enable) {
	}

	public void executeTopup(String channel) {
		answer(channel, null);
	}

	public void executeATMs(String channel) {
		answer(channel, null);
	}

	public void executeATMs(String channel, String amount) {
		answer(channel, amount);
	}

	public void executeUPointAirtime() {
		answer("upoint", null);
	}

	public void executeUPointAirtime(String amount) {
		answer("upoint", amount);
	}

	private void answer(String channel, String amount) {
		ArrayList<String> messages = new ArrayList<String>();
		messages.add("channel: " + channel);
		messages.add("transaction: " + mTransactionId);
		if (amount != null) {
			try {
				if (Long.parseLong(amount) <= 0) {
					throw new NumberFormatException(amount);
				}
			} catch (NumberFormatException e) {
				messages.add("bad amount: " + amount);
				mInterface.onReturn("FATALERROR", messages);
				return;
			}
			messages.add("amount: " + amount + " " + mCurrency);
		}
		if (paid) {
			messages.add(mMerchantCode + " " + mProductName + " paid by " + mUserId);
			mInterface.onReturn("SUCCESS", messages);
		} else {
			messages.add("not paid");
			mInterface.onReturn("ERROR", messages);
		}
	}
}
