/*
 * Starts the main screen of the default messaging app through a selector intent.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the conversation list of the messaging app (request 1300).
 */
public class SmsUtil {

	public static void openSMSList(Context context) {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		// NEW_TASK lets a context that is not an activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
