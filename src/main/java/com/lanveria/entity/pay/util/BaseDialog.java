/*
 * Shows Android alert dialogs, progress dialogs and toasts through static helpers. The three
 * showDialog overloads share the static mDialog: each dismisses the alert it still holds, then
 * builds and shows a new alert with an OK button, and closeDialog dismisses that same instance.
 * showProgress hands its dialog back to the caller instead of storing it, and showMessage toasts
 * through the application context of Game.mActivity.
 */
package com.lanveria.entity.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lanveria.enginesh.Game;
import com.chunlei.apshid.R;

public class BaseDialog{

	/**
	 * Holds only the most recent alert from showDialog, so a newer call replaces it and
	 * closeDialog can reach only that newest one.
	 */
	public static Dialog mDialog;
	//显示AlertDialog
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
	    
		// The earlier alert is closed rather than left on screen under the new one.
		if (mDialog != null && mDialog.isShowing()) {
	    	mDialog.dismiss();
	    }
		mDialog = null;
		// The positive button has a null listener, so tapping it only closes the dialog.
		mDialog = new AlertDialog.Builder(context)
			.setIcon(icon)
			.setTitle(strTitle)
			.setMessage(strText)
			.setPositiveButton(context.getResources().getString(R.string.btn_ok),null)
			.create(); 
		mDialog.show();
	}

	//显示AlertDialog
	public static void showDialog(Activity context, String strTitle, String strText) {
		if (mDialog != null && mDialog.isShowing()) {
	    	mDialog.dismiss();
	    }
		mDialog = null;
		mDialog = new AlertDialog.Builder(context)
			.setTitle(strTitle)
			.setMessage(strText)
			.setPositiveButton(context.getResources().getString(R.string.btn_ok),null)
			.create(); 
		mDialog.show();
	}

	//显示AlertDialog
	public static void showDialog(Activity context, String strText) {
		
		if (mDialog != null && mDialog.isShowing()) {
	    		mDialog.dismiss();
	    }
		mDialog = null;
		mDialog = new AlertDialog.Builder(context)
			.setMessage(strText)
			.setPositiveButton(context.getResources().getString(R.string.btn_ok),null)
			.create(); 
		mDialog.show();
	}
	
	public static void closeDialog()
	{
		// mDialog keeps its reference after dismissal, and the showing check makes a repeat close
		// do nothing.
		if (mDialog != null && mDialog.isShowing()) {
    		mDialog.dismiss();
    }
	}

	/**
	 * The dialog is not stored in mDialog, so closeDialog never dismisses it; the caller must keep
	 * the returned reference to close it.
	 */
	public static ProgressDialog showProgress(Context context,
											  CharSequence title, CharSequence message, boolean indeterminate,
											  boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);

		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);

		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void showMessage(String content)
	{
		// Built on Game.mActivity's application context, so no Activity argument is needed.
		final Toast toast = Toast.makeText(
				Game.mActivity.getApplicationContext(),
				content, Toast.LENGTH_LONG);
		toast.show();
	}
}
