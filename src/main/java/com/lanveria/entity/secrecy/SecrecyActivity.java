/*
 * Displays a local HTML page from the app's assets in a WebView with a back button. onCreate
 * inflates the layout, then binds the views, attaches the back listener and loads the page named
 * by the intent's "fileName" extra. That order matters, because setListeners and initData use the
 * fields that findViews sets. Leaving by the button or by the system back key asks the Game
 * activity to show its background dialog, and onDestroy detaches and destroys the WebView.
 */
package com.lanveria.entity.secrecy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanveria.enginesh.Game;
import com.chunlei.apshid.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SecrecyActivity extends Activity{
	private Button mbackbtn; 
	private WebView mwebview;
	private LinearLayout mrootLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_secrecy_activity);
		//初始化参数
		findViews();
		setListeners();
		initData();
	}
	
	/**
	 * 初始化view
	 */
	private void findViews()
	{
		mrootLayout = (LinearLayout)findViewById(R.id.lanveria_secrecy_rootlayout);
		mbackbtn = (Button)findViewById(R.id.lanveria_secrecy_backbtn);
		mwebview = (WebView)findViewById(R.id.lanveria_secrecy_webview);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		String fileName = getIntent().getStringExtra("fileName");
		
		mwebview.getSettings().setDefaultTextEncodingName("utf-8");
		// 0 is a fully transparent ARGB color, so the layout behind the page shows through.
		mwebview.setBackgroundColor(0);
		try {
			// Reflection lets a WebView without this method be tolerated.
			Method method = mwebview.getClass().getMethod("setOverScrollMode", int.class);
			method.invoke(mwebview, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		// The name resolves under assets/html; for example "policy.html" loads
		// assets/html/policy.html.
		mwebview.loadUrl("file:///android_asset/html/"+fileName);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListeners()
	{
		mbackbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the button through onBackPressed so it gets the same handling as the
				// system back key.
				onBackPressed();
				
			}
		});
	}

	/**
	 * 获取json字符串里的html
	 * @param jsonstr
	 * @return String
	 */
	private String getHtml(String jsonstr)
	{
		String htmlstr = "";
		if (jsonstr != "") 
		{
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) 
				{
					htmlstr = jsonObject.optString("html");
				}
			} catch (JSONException e) {

			}
		}
		return htmlstr;
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy, so the layout does not keep a
		// destroyed view.
		mrootLayout.removeView(mwebview);
		mwebview.destroy();
		super.onDestroy();
	}
	/**
	 * Casts Game.mActivity to Game, so it must be a Game instance; the background dialog is
	 * requested before super finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		((Game)Game.mActivity).showBackgroundDialog();
		super.onBackPressed();
	}
}
