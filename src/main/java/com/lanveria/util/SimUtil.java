/*
 * Reads SIM and device ids from the TelephonyManager of AppActivity.mActivity and turns null into
 * "". The three id getters also turn a RuntimeException into "".
 */
package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * The SIM card's identity, read from the running activity's TelephonyManager; "" where the
 * device gives nothing or refuses (the ids need a permission; the operator does not).
 */
public class SimUtil {

	/** The SIM operator's code, MCC and MNC (for example "46601"). */
	public static String getSimType() {
		return text(tm().getSimOperator());
	}

	public static String getImsi() {
		try {
			return text(tm().getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImei() {
		try {
			return text(tm().getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getIccid() {
		try {
			return text(tm().getSimSerialNumber());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getSimOperatorName() {
		return text(tm().getSimOperatorName());
	}

	private static TelephonyManager tm() {
		// AppActivity.mActivity must already be set before any of these helpers is called.
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
