/*
 * Reads the line number stored for the SIM through TelephonyManager.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtil {
	/** The SIM's phone number, or "" when it is unknown or may not be read. */
	public static String getPhoneNumber(Context context) {
		try {
			// A missing telephony service or phone permission throws here, and the catch turns
			// that into "".
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}
}
