package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Facebook SDK's WebDialog (the app-requests dialog). Shown, it sends the request
 * to the ids of its "to" parameter (comma-separated) and completes with "request" (a new request
 * id) and "to[i]" (each recipient). With no recipient the user has nothing to send and cancels;
 * without an open session the service refuses (OAuthException). The answer comes on the main
 * looper and the dialog closes.
 */
public class WebDialog extends Dialog {
	private static final AtomicLong requestIds = new AtomicLong(100000000000000L);

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			// A null or unopened session is accepted here. The Facebook SDK builder throws at this
			// point (FacebookException for a session that is not open), while this stub reports
			// the problem later through the listener.
			this.session = session;
			this.parameters = parameters != null ? parameters : new Bundle();
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		// Completes at once with no page shown, where the Facebook SDK loads the dialog in a
		// WebView and waits for the user.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				complete();
			}
		});
	}

	private void complete() {
		dismiss();
		Bundle values = null;
		FacebookException error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookServiceException(new FacebookRequestError(400, 190, "OAuthException",
					"An active access token must be used."), "The dialog needs an open session.");
		} else {
			values = new Bundle();
			int count = 0;
			String to = parameters.getString("to");
			for (String id : (to != null ? to : "").split(",")) {
				if (id.trim().length() > 0) {
					values.putString("to[" + count++ + "]", id.trim());
				}
			}
			if (count == 0) {
				values = null;
				error = new FacebookOperationCanceledException("User canceled request");
			} else {
				values.putString("request", String.valueOf(requestIds.incrementAndGet()));
			}
		}
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
