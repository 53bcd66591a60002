package com.lanveria.app;

import android.app.Dialog;
import android.content.Context;

import com.chunlei.apshid.R;

/**
 * The full-screen start dialog shown over the game while it loads. Only Game closes it.
 */
public class AppStartDialog extends Dialog {

	public AppStartDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.lanveria_start_dialog);
		setCancelable(false);
	}
}
