/*
 * Formats a millisecond timestamp as an RFC 3339 string in the device's time zone.
 */
package com.lanveria.boyaaad.util;

import android.text.format.Time;

public class TimeFormatUtil {

	/**
	 * 获取3339 标准格式时间
	 * 
	 * @param currentTIme
	 */
	public static String getTimeWithZone(long currentTIme) {
		Time t = new Time();
		t.set(currentTIme);
		return t.format3339(false);
	}
}
