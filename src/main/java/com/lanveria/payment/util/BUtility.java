/*
 * Provides the shared helpers for making orders and opening pay pages. OrderTask checks the
 * network, creates the order on a worker thread by posting the parameters to pay/order, and merges
 * the returned order data into the parameters. It reports the order through onOrderCreated and
 * then hands it to the subclass's onOrder. startByMode, smsPay and MyCardCreateOrderTask differ
 * only in onOrder: they open a web pay page or pass the merged map to LanveriaPayProxy.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.view.LanveriaPayDView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BUtility {
	static final String tag = BUtility.class.getSimpleName();
	public static final String PREFS_NAME = "lanveria_pay";
	static final String ORDER_FAILED = "create order failed";

	/** A payment needs a known pmode and an amount above 0. */
	public static boolean checkGoodsParameter(Context context, HashMap<String, String> params) {
		try {
			// An amount of "0" fails, "abc" throws NumberFormatException, and a missing amt makes
			// parseDouble(null) throw; each case is caught and returns false.
			if (params != null && PayModelEnum.getModelByPmode(params.get("pmode")) != null
					&& Double.parseDouble(params.get("amt")) > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		BDebug.i(tag, "bad goods parameters: " + params);
		return false;
	}

	public static boolean getAlertOfNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only when an active network reports itself connected; a missing ConnectivityManager
		// counts as offline.
		return info != null && info.isConnected();
	}

	public static void saveVlaue(Context context, String key, String value, Class<String> type) {
		// commit writes synchronously, so this blocks the calling thread until the preferences are
		// saved.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The id of the drawable with this name, or 0. */
	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** Web pay: creates the order, then opens its page in the shopping view (opened if none is). */
	public static void startByMode(final Activity activity, final String pmode, final HashMap<String, String> params,
			final ByPayCallback callback) {
		// This changes the caller's map in place, putting pmode into it before the order task
		// copies or sends it.
		params.put("pmode", pmode);
		new OrderTask(activity, params, callback) {
			@Override
			protected void onOrder(JSONObject data, HashMap<String, String> orderParams) {
				openPayPage(activity, data, callback);
			}
		}.start(false);
	}

	/** Opens an order's pay page in the shopping view; with none open (a direct payment), in one shown full screen. */
	public static void openPayPage(Activity activity, JSONObject data, ByPayCallback callback) {
		// Calling getInstance with null arguments only asks whether a shopping view exists and
		// never creates one.
		if (LanveriaPayDView.getInstance(null, null) == null) {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			// This creates the view for this activity. Dismissing the full-screen dialog calls
			// notifyDestroy, which releases that view again.
			dialog.setContentView(LanveriaPayDView.getInstance(activity, callback).getView());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					ByPayApi.notifyDestroy();
				}
			});
			dialog.show();
		}
		new BPayProxy().openWebWindow(activity, data);
	}

	/** SMS pay: creates the order, then hands its data (order, PMODE, PAMOUNT, channel keys) to the channel. */
	public static void smsPay(final Activity activity, HashMap<String, String> params, final ByPayCallback callback,
			boolean showProgress) {
		new OrderTask(activity, params, callback) {
			@Override
			protected void onOrder(JSONObject data, HashMap<String, String> orderParams) {
				// pmode is read from the merged map, so an order reply carrying a pmode key
				// overrides the one sent.
				new LanveriaPayProxy(activity).requestCommon(orderParams.get("pmode"), orderParams, callback);
			}
		}.start(showProgress);
	}

	/**
	 * Creates an order on the pay server (on a worker thread); answers the order data, or null.
	 */
	private static JSONObject createOrder(Context context, HashMap<String, String> params) {
		try {
			HashMap reply = BHttpRequest.requestNewPost(context, BConstant.getPayUrl("pay/order"), params);
			// Success needs both the HTTP status and the JSON body's own "code" to be 200. Any
			// other reply, a null reply or a parse error returns null.
			if (reply != null && ((Integer) reply.get("code")) == 200) {
				JSONObject root = new JSONObject(reply.get("result").toString());
				if (root.optInt("code") == 200) {
					return root.getJSONObject("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The order data over the payment parameters. */
	private static HashMap<String, String> mergeOrder(HashMap<String, String> params, JSONObject data) {
		HashMap<String, String> map = new HashMap<String, String>(params);
		// Order data overrides the parameters: {amt: "1", pmode: "x"} merged with {order: "A",
		// amt: "2"} gives {amt: "2", pmode: "x", order: "A"}. optString turns each value into
		// text.
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String key = it.next();
			map.put(key, data.optString(key));
		}
		return map;
	}

	/**
	 * Creates the order (for web, SMS and the SDK modes that make their own); a failure ends in
	 * STATUS_CREATE_ORDER_FAILED, an order in onOrderCreated and then onOrder. With no network it shows
	 * the toast and calls nothing.
	 */
	public abstract static class OrderTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Both params and callback must be non-null, because onPostExecute reads them without
		 * checks.
		 */
		final Context context;
		final HashMap<String, String> params;
		final ByPayCallback callback;
		boolean progress;

		public OrderTask(Context context, HashMap<String, String> params, ByPayCallback callback) {
			this.context = context;
			this.params = params;
			this.callback = callback;
		}

		public void start(boolean showProgress) {
			// The network is checked on the calling thread before anything starts, so an offline
			// start is silent apart from the toast.
			if (!getAlertOfNetWork(context)) {
				Toast.makeText(context, BConstant.getNetAlert(context, "nonetwork"), Toast.LENGTH_LONG).show();
				return;
			}
			progress = showProgress;
			if (progress) {
				BProgressDialogUtil.showDialog(context, "");
			}
			// An AsyncTask runs only once, so calling start again on the same task throws
			// IllegalStateException.
			execute();
		}

		protected abstract void onOrder(JSONObject data, HashMap<String, String> orderParams);

		@Override
		protected JSONObject doInBackground(Void... v) {
			// Runs off the main thread; a null result means the order failed.
			return createOrder(context, params);
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			if (progress) {
				// The dialog is closed before either outcome is reported.
				BProgressDialogUtil.closeDialog(context);
			}
			if (data == null) {
				callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, ORDER_FAILED);
				return;
			}
			HashMap<String, String> orderParams = mergeOrder(params, data);
			// The caller learns the order id before onOrder acts on it. The pmode comes from the
			// original parameters, while the map passed is the merged one.
			callback.onOrderCreated(data.optString("order"), params.get("pmode"), orderParams);
			onOrder(data, orderParams);
		}
	}
}
