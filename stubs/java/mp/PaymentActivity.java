package mp;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Fortumo's mp SDK: the payment screen. makePayment bills unpaid (MESSAGE_STATUS_FAILED)
 * unless a test has called setPaid(true), and broadcasts the status when the broadcast is enabled.
 * A request without a service id or secret fails.
 */
public class PaymentActivity extends Activity {
	private static boolean paid;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	protected void makePayment(PaymentRequest request) {
		boolean valid = request.serviceId != null && request.appSecret != null;
		// The payment is settled at once with no screen, while Fortumo's makePayment first shows
		// its payment screen to the user.
		int status = valid && paid ? MpUtils.MESSAGE_STATUS_BILLED : MpUtils.MESSAGE_STATUS_FAILED;
		if (MpUtils.sPermission != null) {
			Intent intent = new Intent(MpUtils.ACTION_PAYMENT_STATUS_CHANGED);
			intent.setPackage(getPackageName());
			intent.putExtra(MpUtils.EXTRA_BILLING_STATUS, status);
			sendBroadcast(intent, MpUtils.sPermission);
		}
	}
}
