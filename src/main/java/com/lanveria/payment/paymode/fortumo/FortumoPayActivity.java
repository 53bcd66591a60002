/*
 * Starts a single payment through the Fortumo payment library as soon as the activity is created,
 * using the product name, service id and app secret taken from the launching Intent. It finishes
 * itself on any resume after the first.
 */
package com.lanveria.payment.paymode.fortumo;

import android.os.Bundle;

import com.lanveria.payment.R;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoPayActivity extends PaymentActivity {
	/**
	 * Set false by the first onResume, so only later resumes close the activity.
	 */
	private boolean isFirst = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String productName = getIntent().getStringExtra("productName");
		String serviceId = getIntent().getStringExtra("serverId");
		String appSecret = getIntent().getStringExtra("appSecret");
		initPay(productName, serviceId, appSecret);
	}

	private void initPay(String productName, String serviceId, String appSecret) {
		MpUtils.enablePaymentBroadcast(FortumoPayActivity.this,
				"com.chunlei.apshid.PAYMENT_INFO");
		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
		builder.setService(serviceId, appSecret);
		builder.setDisplayString(getApplication().getString(
				R.string.try_buy));
		builder.setProductName(productName);
		builder.setIcon(R.drawable.ic_launcher);
		PaymentRequest paymentRequest = builder.build();
		makePayment(paymentRequest);
	}

	protected void onResume() {
		super.onResume();
		// The first onResume comes right after onCreate has called makePayment and is skipped;
		// every later resume finishes the activity.
		if (!isFirst) {
			finish();
		}
		isFirst = false;
	};
}
