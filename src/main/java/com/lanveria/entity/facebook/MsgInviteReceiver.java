/*
 * Registered for the SMS invitation result intent. onReceive does nothing with it.
 */
package com.lanveria.entity.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of an SMS invitation's result (request 1051 marks its intent with "msgFlag").
 */
public class MsgInviteReceiver extends BroadcastReceiver {
	/**
	 * Names the invitation intent extra or action.
	 */
	public static final String MsgInviteFlag = "msgInvite";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
