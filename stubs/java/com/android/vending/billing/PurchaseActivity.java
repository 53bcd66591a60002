package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Stand-in for Google Play billing (in-app billing v3): the purchase screen that a buy intent opens.
 * It answers unpaid (RESULT_CANCELED, RESPONSE_CODE 1) unless a test has called setPaid(true); then
 * RESULT_OK with RESPONSE_CODE 0, the purchase JSON in INAPP_PURCHASE_DATA and its signature in
 * INAPP_DATA_SIGNATURE.
 */
public class PurchaseActivity extends Activity {
	private static boolean paid;
	private static int orders;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Intent getBuyIntent(Context context, String sku, String developerPayload) {
		return new Intent(context, PurchaseActivity.class).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload).putExtra("packageName", context.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		if (paid) {
			try {
				JSONObject purchase = new JSONObject();
				purchase.put("orderId", "GPA.0000-" + (++orders));
				purchase.put("packageName", getIntent().getStringExtra("packageName"));
				purchase.put("productId", getIntent().getStringExtra("sku"));
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("developerPayload", getIntent().getStringExtra("developerPayload"));
				String data = purchase.toString();
				purchase.put("purchaseToken", sign(data + orders));
				data = purchase.toString();
				result.putExtra("RESPONSE_CODE", 0);
				result.putExtra("INAPP_PURCHASE_DATA", data);
				// Google Play puts an RSA signature of the data here, made with the app's key and
				// checked with its public key. This stub puts a plain SHA-256 digest instead,
				// which such a check does not accept.
				result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
				setResult(RESULT_OK, result);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			result.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}

	private static String sign(String data) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}
}
