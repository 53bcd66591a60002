package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng game analytics (com.umeng.analytics.game.UMGameAgent). Nothing is sent: it
 * keeps what it is given, so a run can print it and a test can read it: the event ids
 * ({@link #getEvents()}) and the errors reported ({@link #getErrors()}). Sessions and timed events
 * have no reader here, so they are not kept.
 */
public class UMGameAgent {
	private static final String TAG = "UMGameAgentStandIn";

	private static final List<String> events = new ArrayList<String>();
	private static final List<String> errors = new ArrayList<String>();
	private static boolean debug;

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void setSessionContinueMillis(long millis) {
	}

	/**
	 * This does nothing here, while Umeng's SDK installs a handler that reports uncaught
	 * exceptions.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
		keep(errors, error);
	}

	public static void onEvent(Context context, String eventId) {
		// The id is only kept in memory and logged, where Umeng's agent records it for upload.
		keep(events, eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	/** The event ids given to onEvent, oldest first. */
	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	/** The errors reported, oldest first. */
	public static List<String> getErrors() {
		synchronized (errors) {
			return new ArrayList<String>(errors);
		}
	}

	private static void keep(List<String> list, String text) {
		if (debug) {
			Log.d(TAG, text);
		}
		synchronized (list) {
			list.add(text);
		}
	}
}
