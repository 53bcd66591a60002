package com.lanveria.alarm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The game's notifications. A push notification opens the game with "from" = 1 (a push start).
 */
public class NotificationHelper {
	public static final String EXTRA_FROM = "from";
	public static final int FROM_PUSH_NOTIFICATION = 1;
	public static final String EXTRA_NOTIFY_ID = "notifyId";

	/** Shows a push message; tapping it opens the game as a push start. */
	public static void showPushNotification(Context context, int notifyId, String title, String text) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(EXTRA_FROM, FROM_PUSH_NOTIFICATION);
		intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
		PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		getManager(context).notify(notifyId, notification);
	}

	/** For an intent that a push notification started: takes that notification away. */
	public static void umengNotification(Context context, Intent intent) {
		if (intent != null && intent.getIntExtra(EXTRA_FROM, 0) == FROM_PUSH_NOTIFICATION
				&& intent.hasExtra(EXTRA_NOTIFY_ID)) {
			getManager(context).cancel(intent.getIntExtra(EXTRA_NOTIFY_ID, 0));
		}
	}

	public static void cancelAllNotify(Context context) {
		getManager(context).cancelAll();
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
