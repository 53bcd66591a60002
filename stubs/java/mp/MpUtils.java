package mp;

import android.content.Context;

/**
 * Stand-in for Fortumo's mp SDK: the payment broadcast. After enablePaymentBroadcast, each payment
 * is broadcast as ACTION_PAYMENT_STATUS_CHANGED with EXTRA_BILLING_STATUS, to holders of the permission.
 */
public class MpUtils {
	public static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";
	public static final String EXTRA_BILLING_STATUS = "billing_status";
	public static final int MESSAGE_STATUS_BILLED = 2;
	public static final int MESSAGE_STATUS_FAILED = 3;

	static String sPermission;

	public static void enablePaymentBroadcast(Context context, String permission) {
		sPermission = permission;
	}
}
