/*
 * Hides the SMS-billed Fortumo mode: needFiltered is true when there is no TelephonyManager or the
 * SIM is in any state other than ready.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.payment.model.PayModelFilter;

/**
 * Fortumo bills by SMS: it is hidden when the device has no ready SIM.
 */
public class FortumoFilter implements PayModelFilter {
	@Override
	public boolean needFiltered(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY;
	}
}
