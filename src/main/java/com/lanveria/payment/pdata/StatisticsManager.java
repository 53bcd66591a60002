/*
 * Holds one process-wide event queue with the context and product id for pay statistics. Every
 * member is synchronized on the singleton, so events may be added and taken from any thread.
 */
package com.lanveria.payment.pdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the statistics events of the payment under way, for PayDataUtility to send.
 */
public class StatisticsManager {
	/**
	 * Created lazily on the first getInstance, under the class lock.
	 */
	private static StatisticsManager instance;
	private Context mContext;
	private String mGproductid;
	private final List<JSONObject> mEvents = new ArrayList<JSONObject>();

	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public synchronized void init(Context context, String gproductid, HashMap params) {
		// The application context is kept rather than the caller's, so an activity is not held
		// after it ends.
		mContext = context == null ? null : context.getApplicationContext();
		mGproductid = gproductid;
	}

	public synchronized void clearEvent() {
		mEvents.clear();
	}

	synchronized void addEvent(JSONObject event) {
		mEvents.add(event);
	}

	/** The events so far, as a JSON array text; the list is then emptied. */
	synchronized String takeEvents() {
		// ArrayList.toString joins each JSONObject's JSON text with ", " inside brackets, so two
		// events give "[{...}, {...}]", a valid JSON array; an empty queue gives "[]".
		String text = mEvents.toString();
		mEvents.clear();
		return text;
	}

	synchronized Context getContext() {
		return mContext;
	}

	synchronized String getGproductid() {
		return mGproductid;
	}
}
