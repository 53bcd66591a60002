/*
 * Keeps one shared helper that registers the application context with PushService, stores the
 * registration id it gets back and turns each pushed message into a notification. initGCM must run
 * first, because it sets the context that register and onResume need. onResume registers again
 * only while the stored id is still empty.
 */
package com.lanveria.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.alarm.notification.NotificationHelper;

import pushservice.PushService;

/**
 * Registers the game with the push service and shows each push message as a notification.
 */
public class GCMHelper {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static GCMHelper instance;

	private Context mContext;
	private String mRegistrationId = "";
	private int mNotifyId = 0;

	public static synchronized GCMHelper getInstance() {
		if (instance == null) {
			instance = new GCMHelper();
		}
		return instance;
	}

	public void initGCM(Activity activity) {
		mContext = activity.getApplicationContext();
		register();
	}

	/** Registers again if an earlier registration gave no id. */
	public void onResume() {
		if (mContext != null && mRegistrationId.length() == 0) {
			register();
		}
	}

	private void register() {
		PushService.register(mContext, SENDER_ID, new PushService.Listener() {
			public void onRegistered(String registrationId) {
				// A null id is stored as "", so onResume's length check treats it as not
				// registered.
				mRegistrationId = registrationId == null ? "" : registrationId;
			}

			public void onMessage(Bundle message) {
				// Each message gets the next notification id, so a new message does not replace
				// the one shown before it.
				NotificationHelper.showPushNotification(mContext, ++mNotifyId,
						message.getString("title"), message.getString("message"));
			}
		});
	}
}
