/*
 * Shows a two-button AlertDialog on the given activity and routes each button to an IDealDialog
 * handler. The left text becomes the negative button and the right text the positive one. The
 * clicked button's view is passed to the handler.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog with a left (cancel) and a right (ok) button.
 */
public class BDialogUtilNew {
	private Activity mActivity;
	private boolean mCancelable;

	public interface IDealDialog {
		void okDeal(View v);

		void cancleDeal(View v);
	}

	public BDialogUtilNew(Activity activity, boolean cancelable) {
		mActivity = activity;
		mCancelable = cancelable;
	}

	public void showDialog(String title, String msg, String leftBtnText, String rightBtnText, final IDealDialog deal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// The title is skipped when it is null or empty.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		// When cancelable, the back key or a touch outside closes the dialog without calling
		// either handler.
		builder.setCancelable(mCancelable);
		builder.setNegativeButton(leftBtnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getButton(which) maps the clicked button's id to its view. AlertDialog dismisses
				// itself after the click, before or regardless of what the handler does.
				deal.cancleDeal(((AlertDialog) dialog).getButton(which));
			}
		});
		builder.setPositiveButton(rightBtnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deal.okDeal(((AlertDialog) dialog).getButton(which));
			}
		});
		builder.show();
	}
}
