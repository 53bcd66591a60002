/*
 * Maps the SIM's MCC+MNC string to a known operator by exact match against each constant's codes.
 * Any failure, unknown code or missing SIM returns Other.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile operators the SMS pay modes know, by the SIM's MCC+MNC; Other for any other SIM or none.
 */
public enum Operator {
	MalaysiaMaxis("50212", "50217"),
	MalaysiaCelcom("50213", "50219"),
	MalaysiaDiGi("50216"),
	ThailandAis("52001", "52003"),
	ThailandDtac("52005", "52018"),
	ThailandTrueMove("52004", "52099"),
	Other();

	private final String[] mccMncs;

	/**
	 * Other is built with no codes, so the loop can never match it; it is only the fallback.
	 */
	private Operator(String... mccMncs) {
		this.mccMncs = mccMncs;
	}

	public static Operator getCurrentOperator(Context context) {
		String simOperator = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service throws here, which leaves simOperator null and so
			// returns Other.
			simOperator = tm.getSimOperator();
		} catch (Exception e) {
		}
		if (simOperator != null) {
			for (Operator operator : values()) {
				for (String mccMnc : operator.mccMncs) {
					// Codes are unique across constants, so the first match is the only one:
					// "50216" gives MalaysiaDiGi, and "" gives Other.
					if (mccMnc.equals(simOperator)) {
						return operator;
					}
				}
			}
		}
		return Other;
	}
}
