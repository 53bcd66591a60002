/*
 * Sends the SMS from the constructor, so creating the object is the whole action. The callback
 * runs right after the send call returns, not on delivery, because no sent or delivery intents are
 * given.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends one SMS as soon as it is made, then calls back with the text sent.
 */
public class SmsTask {
	public SmsTask(Context context, String content, String target, Callback<String> callback) {
		SmsManager.getDefault().sendTextMessage(target, null, content, null, null);
		if (callback != null) {
			callback.onCallback(content);
		}
	}
}
