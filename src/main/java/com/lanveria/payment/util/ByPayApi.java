/*
 * Serves as the SDK's static entry point. init stores the basic info and fetches the server's
 * enabled pay modes on an AsyncTask, then broadcasts ACTION_PRELOAD_FINISHED. Until that
 * broadcast, getAvailablePayModels returns an empty list. requestGoodsView and updateBasicInfo
 * merge extra basic info and return the shopping view. The goods-availability listener is read by
 * LanveriaPayDView. notifyDestroy clears that listener, the view and the checkout together.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.ShoppingViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment SDK's entry: init with the basic info, the shopping view, and the notices the host hands on.
 */
public class ByPayApi {
	static final String tag = ByPayApi.class.getSimpleName();
	public static final String ACTION_PRELOAD_FINISHED = "com.lanveria.payment.ACTION_PRELOAD_FINISHED";

	/**
	 * Replaced as a whole on each successful or failed init and read under its own lock, since
	 * readers may run on other threads.
	 */
	private static final List<String> sServerPmodes = new ArrayList<String>();
	private static OnGoodsAvailableStatuChangedListener sGoodsListener;

	public interface OnGoodsAvailableStatuChangedListener {
		/** Key 0: goods for game coins, key 1: goods for J coins. */
		void onGoodsAvailableStatuChanged(SparseArray<Boolean> goodsAvailable);
	}

	/**
	 * Keeps the basic info, asks the pay server which pay modes are on for this app, then broadcasts
	 * ACTION_PRELOAD_FINISHED (to this app only).
	 */
	public static void init(final Context context, HashMap<String, String> info) {
		BConstant.setBasicInfo(info);
		final HashMap<String, String> params = new HashMap<String, String>();
		// info must be non-null here: setBasicInfo accepts null, but these reads would throw
		// NullPointerException.
		params.put("sid", info.get("sid"));
		params.put("appid", info.get("appid"));
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... v) {
				// Any failure leaves the list empty, so the broadcast still goes out, just with no
				// pay modes.
				List<String> pmodes = new ArrayList<String>();
				try {
					HashMap reply = BHttpRequest.requestNewGet(context, BConstant.getPayUrl("pay/modes"), params);
					if (reply != null && ((Integer) reply.get("code")) == 200) {
						JSONArray array = new JSONObject(reply.get("result").toString()).getJSONArray("pmodes");
						for (int i = 0; i < array.length(); i++) {
							pmodes.add(array.getString(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return pmodes;
			}

			@Override
			protected void onPostExecute(List<String> pmodes) {
				// Runs on the main thread. A failed fetch also clears modes that an earlier init
				// found.
				synchronized (sServerPmodes) {
					sServerPmodes.clear();
					sServerPmodes.addAll(pmodes);
				}
				BDebug.d(tag, "pay modes: " + pmodes);
				// setPackage limits delivery to receivers in this app.
				context.sendBroadcast(new Intent(ACTION_PRELOAD_FINISHED).setPackage(context.getPackageName()));
			}
		}.execute();
	}

	/** The server's pay modes, in its order, less those unknown here or filtered on this device. */
	public static List<PayModelEnum> getAvailablePayModels(Context context) {
		// Server modes [a, b, c], where b is unknown here, give [a, c]. A filtered mode, such as
		// Fortumo without a ready SIM, is dropped the same way.
		List<PayModelEnum> models = new ArrayList<PayModelEnum>();
		synchronized (sServerPmodes) {
			for (String pmode : sServerPmodes) {
				PayModelEnum model = PayModelEnum.getModelByPmode(pmode);
				if (model != null && !model.needFiltered(context)) {
					models.add(model);
				}
			}
		}
		return models;
	}

	/**
	 * Pairs are applied in order, so a later pair with the same name wins.
	 */
	public static void updateBasicInfo(BasicNameValuePair... pairs) {
		for (BasicNameValuePair pair : pairs) {
			BConstant.putBasicInfo(pair.getName(), pair.getValue());
		}
	}

	/** The shopping view: pay-mode list and the goods of the chosen mode; results go to callback. */
	public static ShoppingViewInterface requestGoodsView(Activity activity, ByPayCallback callback,
			BasicNameValuePair... pairs) {
		updateBasicInfo(pairs);
		// Returns the existing view if it belongs to this activity, or else replaces it with a new
		// one.
		return LanveriaPayDView.getInstance(activity, callback);
	}

	public static void setOnGoodsTypeStatuChangedListener(OnGoodsAvailableStatuChangedListener listener) {
		sGoodsListener = listener;
	}

	public static OnGoodsAvailableStatuChangedListener getOnGoodsTypeStatuChangedListener() {
		return sGoodsListener;
	}

	public static void notifyonActivityResult(int requestCode, int resultCode, Intent data) {
		CheckoutPay.handleActivityResult(requestCode, resultCode, data);
	}

	/** The host's pay scene is gone: release the shopping view and the open checkout. */
	public static void notifyDestroy() {
		// The listener is cleared too, so the host must set it again for the next shopping view.
		sGoodsListener = null;
		LanveriaPayDView.destroy();
		CheckoutPay.release();
	}
}
