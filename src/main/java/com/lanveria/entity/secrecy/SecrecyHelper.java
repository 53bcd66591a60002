/*
 * Shows the same asset HTML page as SecrecyActivity, but in a full-screen PopupWindow over the
 * Game activity's GL view instead of a new activity. It inflates the shared layout, sets up the
 * WebView the same way, loads the page and wires the back button to dismiss the popup. The dismiss
 * listener then frees the WebView, so every way of closing ends with the same cleanup.
 */
package com.lanveria.entity.secrecy;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanveria.enginesh.Game;
import com.chunlei.apshid.R;

import java.lang.reflect.Method;

/**
 * 隐私政策帮助类
 */
public class SecrecyHelper {
	
	public static void showSecrecy(String fileName)
	{
		View webviewLayout = LayoutInflater.from(Game.mActivity).inflate(
				R.layout.lanveria_secrecy_activity, null);
		final LinearLayout rootLayout = (LinearLayout)webviewLayout.findViewById(R.id.lanveria_secrecy_rootlayout);
		final Button backBtn = (Button)webviewLayout.findViewById(R.id.lanveria_secrecy_backbtn);
		final WebView webView = (WebView)webviewLayout.findViewById(R.id.lanveria_secrecy_webview);
		
		// The final true makes the popup focusable, so it takes input instead of the game view
		// beneath it.
		final PopupWindow webviewPopup = new PopupWindow(webviewLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		// Gray fills the popup behind the transparent WebView.
		webviewPopup.setBackgroundDrawable(new ColorDrawable(
				Color.GRAY));
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		try {
			Method method = webView.getClass().getMethod("setOverScrollMode", int.class);
			method.invoke(webView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		
		// Same asset path rule as SecrecyActivity: the name is appended to assets/html.
		webView.loadUrl("file:///android_asset/html/"+fileName);
		
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing triggers the listener below, which is where the WebView is freed.
				webviewPopup.dismiss();
			}
		});
		// Tears the WebView down as SecrecyActivity.onDestroy does, however the popup closes.
		webviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rootLayout.removeView(webView);
				webView.destroy();
			}
		});
		
		// mGLView only anchors the popup to the game's window; with MATCH_PARENT size and zero
		// offsets, it covers the whole window.
		webviewPopup.showAtLocation(Game.mActivity.mGLView, Gravity.CENTER, 0, 0);
		
	}

}
