package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper: keeps the activity's status callback on the
 * active session while the activity is resumed.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	/** Makes sure there is an active session (a new, unopened one; no state is saved here). */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			// The saved state and the activity are ignored here, unlike the Facebook SDK, which
			// first tries Session.restoreSession from savedInstanceState.
			Session.setActiveSession(new Session(null));
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.addCallback(callback);
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
	}
}
