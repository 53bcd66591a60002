package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The bankrupt-allowance alarm, cancelled whenever the game comes to the foreground.
 */
public class AlarmHelper {
	public static final String ACTION_BANKRUPT_ALLOWANCE = "com.lanveria.alarm.BANKRUPT_ALLOWANCE";

	public static void cancelBankruptAllowanceAlarm(Context context) {
		Intent intent = new Intent(ACTION_BANKRUPT_ALLOWANCE).setPackage(context.getPackageName());
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			pending.cancel();
		}
	}
}
