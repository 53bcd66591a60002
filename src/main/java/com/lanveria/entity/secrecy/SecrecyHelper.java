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
	
	/**
	 * Shows the same privacy layout as SecrecyActivity, but in a full-screen popup over the game
	 * view.
	 */
	public static void showSecrecy(String fileName)
	{
		View mWebviewLayout = LayoutInflater.from(Game.mActivity).inflate(
				R.layout.lanveria_secrecy_activity, null);
		final LinearLayout mrootLayout = (LinearLayout)mWebviewLayout.findViewById(R.id.lanveria_secrecy_rootlayout);
		final Button mbackbtn = (Button)mWebviewLayout.findViewById(R.id.lanveria_secrecy_backbtn);
		final WebView mwebview = (WebView)mWebviewLayout.findViewById(R.id.lanveria_secrecy_webview);
		
		// The last argument true makes the popup focusable, so it takes key and touch input.
		final PopupWindow mWebviewPopup = new PopupWindow(mWebviewLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		mWebviewPopup.setBackgroundDrawable(new ColorDrawable(
				Color.GRAY));
		
		mwebview.getSettings().setDefaultTextEncodingName("utf-8");
		mwebview.setBackgroundColor(0);
		try {
			Method method = mwebview.getClass().getMethod("setOverScrollMode", int.class);
			method.invoke(mwebview, 0x2);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		
		mwebview.loadUrl("file:///android_asset/html/"+fileName);
		
		
		mbackbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebviewPopup.dismiss();
			}
		});
		// Tears the WebView down as SecrecyActivity.onDestroy does, however the popup closes.
		mWebviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mrootLayout.removeView(mwebview);
				mwebview.destroy();
			}
		});
		
		// Anchored to Game.mActivity.mGLView, centered with zero offsets; that view must be
		// attached to a window.
		mWebviewPopup.showAtLocation(Game.mActivity.mGLView, Gravity.CENTER, 0, 0);
		
	}

}
