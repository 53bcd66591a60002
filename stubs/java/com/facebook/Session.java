package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Session (sign-in). Opening signs in the account that the run or
 * test gives in the system property {@value #ACCOUNT_PROPERTY} (JSON text: "id", "name", an optional
 * "token", and the data the Graph stand-in answers from: "invitable_friends" and "apprequests"
 * arrays). Without that property the sign-in is cancelled. Status changes reach the callbacks on
 * the main looper, as the SDK's do.
 */
public class Session {
	private static final String TAG = "FacebookStandIn";
	/** System property holding the signed-in account's JSON. */
	public static final String ACCOUNT_PROPERTY = "facebook.account";
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private JSONObject account;
	private String accessToken;
	private Date expirationDate;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static final class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens the active session (a new one when there is none or it is closed) and returns it. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// allowLoginUI is ignored, so this stub signs in whenever the account property is set.
		// With allowLoginUI false, the Facebook SDK opens only from a cached token and shows no
		// login.
		Session session = activeSession;
		if (session == null || session.isClosed()) {
			session = new Session(null);
			setActiveSession(session);
		}
		if (session.isOpened()) {
			session.addCallback(callback);
			session.postStatus(null);
		} else {
			session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
		}
		return session;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final SessionState getState() {
		return state;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final Date getExpirationDate() {
		return expirationDate;
	}

	/** The signed-in account's data, or null when not signed in. */
	JSONObject getAccount() {
		return isOpened() ? account : null;
	}

	/** Signs in the given account, or cancels when none is given. */
	public final void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("this session was opened before");
		}
		addCallback(openRequest.callback);
		Log.d(TAG, "sign-in of app " + applicationId + " for " + openRequest.permissions);
		JSONObject given = readAccount();
		if (given != null) {
			account = given;
			accessToken = given.optString("token", "token-" + given.optString("id"));
			expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
			state = SessionState.OPENED;
			postStatus(null);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			postStatus(new FacebookOperationCanceledException("no account to sign in"));
		}
	}

	/** The stand-in's sign-in needs no activity, so no result belongs to it. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final void closeAndClearTokenInformation() {
		account = null;
		accessToken = null;
		expirationDate = null;
		state = SessionState.CLOSED;
		postStatus(null);
	}

	final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	final void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	private void postStatus(final Exception exception) {
		final SessionState now = state;
		final List<StatusCallback> targets;
		synchronized (callbacks) {
			targets = new ArrayList<StatusCallback>(callbacks);
		}
		post(new Runnable() {
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, now, exception);
				}
			}
		});
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private static JSONObject readAccount() {
		String text = System.getProperty(ACCOUNT_PROPERTY);
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			return json.has("id") ? json : null;
		} catch (JSONException e) {
			Log.e(TAG, ACCOUNT_PROPERTY + " is not JSON: " + e.getMessage());
			return null;
		}
	}
}
