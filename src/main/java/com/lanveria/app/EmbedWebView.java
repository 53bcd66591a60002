package com.lanveria.app;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanveria.app.image.coord.CoordConverter;
import com.lanveria.extension.WebPage;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web view embedded over the game, driven by Lua (1203 make, 1204 load, 1205 back, 1206
 * remove, 1209 JS call). Lua places it in design coordinates, which CoordConverter maps onto the
 * screen.
 */
public class EmbedWebView {
	/** The page's JS function that 1209 calls with Lua's JSON. */
	public static final String JS_RENDER_METHOD = "actJSRenderMethod";

	private static EmbedWebView instance;
	private WebView mWebView;

	public static synchronized EmbedWebView getInstance() {
		if (instance == null) {
			instance = new EmbedWebView();
		}
		return instance;
	}

	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.delView(null);
			instance = null;
		}
	}

	/** json: {"x", "y", "width", "height"} in design coordinates, and an optional "url". */
	public void newWebView(String json) {
		try {
			JSONObject params = new JSONObject(json);
			delView(null);
			CoordConverter converter = new CoordConverter(AppActivity.mActivity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					converter.convertBABE2AndroidW(params.getInt("width")),
					converter.convertBABE2AndroidH(params.getInt("height")));
			lp.leftMargin = converter.convertBABE2AndroidX(params.getInt("x"));
			lp.topMargin = converter.convertBABE2AndroidY(params.getInt("y"));
			mWebView = new WebView(AppActivity.mActivity);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient());
			AppActivity.mActivity.addContentView(mWebView, lp);
			String url = params.optString("url");
			if (url.length() > 0) {
				mWebView.loadUrl(url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** json: {"url"}, or the address itself. */
	public void setWebViewUrl(String json) {
		if (mWebView == null) {
			return;
		}
		mWebView.loadUrl(WebPage.getUrl(json));
	}

	public void goBackWebView() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	/** Removes the web view from over the game. */
	public void delView(String json) {
		if (mWebView != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
	}

	/** Calls the page's actJSRenderMethod with Lua's JSON as its argument. */
	public void callActJSRenderMethodByLua(String json) {
		if (mWebView != null) {
			mWebView.loadUrl("javascript:" + JS_RENDER_METHOD + "(" + json + ")");
		}
	}
}
