/*
 * Wraps an embedded web view, built on the owner's context, and remembers the address it should
 * show. redirect loads a new address at once. showPage reloads the remembered address only when
 * the view is not already on it.
 */
package com.lanveria.payment.view;

import android.view.View;

/**
 * A web pay page (the market page of a default pay channel) shown in the shopping view.
 */
public class WebPay {
	private final ByEmbedWebView mWebView;
	private String mUrl;

	public WebPay(LanveriaPayDView owner, String defaultPay, String url) {
		mWebView = new ByEmbedWebView(owner.getView().getContext(), owner);
		mUrl = url;
	}

	public void redirect(String url) {
		mUrl = url;
		mWebView.loadUrl(url);
	}

	public View getContentView() {
		return mWebView;
	}

	public void showPage() {
		if (!mUrl.equals(mWebView.getUrl())) {
			mWebView.loadUrl(mUrl);
		}
	}
}
