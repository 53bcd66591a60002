/*
 * Shows a full-screen, untitled dialog over AppActivity.mActivity with a web page loaded in its
 * WebView and a close button that dismisses it.
 */
package com.lanveria.entity.activity;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chunlei.apshid.R;
import com.lanveria.extension.WebPage;
import com.lanveria.made.AppActivity;

/**
 * The promotion (activity) dialog: a full-screen web page over the game, with a close button.
 */
public class ActivityHelp {

	/** url: the page address, or Lua's JSON with it under "url". */
	public static void openActivityDlg(String url) {
		// Built on AppActivity.mActivity, so that activity must exist and the call must be made on
		// its UI thread.
		final Dialog dialog = new Dialog(AppActivity.mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.lanveria_activity_dialog);
		WebView webView = (WebView) dialog.findViewById(R.id.lanveria_activity_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps navigations inside the dialog instead of opening the
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// WebPage.getUrl accepts either Lua's JSON with "url" or a bare address.
		webView.loadUrl(WebPage.getUrl(url));
		dialog.findViewById(R.id.lanveria_activity_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
