package com.lanveria.app.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.chunlei.apshid.R;

/**
 * A small progress dialog with a tip text; Lua opens it (1221) and closes it (1222).
 */
public class LanveriaProgressDialog extends Dialog {

	private LanveriaProgressDialog(Context context) {
		super(context);
	}

	/** Shows the dialog with tips (a default text when tips is empty). */
	public static LanveriaProgressDialog show(Context context, String tips) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lanveria_progress_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.lanveria_progress_tips);
		if (tips == null || tips.length() == 0) {
			text.setText(R.string.lanveria_progress_loading);
		} else {
			text.setText(tips);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
