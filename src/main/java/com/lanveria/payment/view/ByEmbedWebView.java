/*
 * Hosts a JavaScript-enabled WebView inside a LanveriaPayDView and routes the back key through it.
 * The constructor applies the settings, then installs a chrome client that answers page alert and
 * confirm calls with modal dialogs and a view client that logs navigation and cancels loads on SSL
 * errors. Touches pull focus to the view so that its own key listener receives key events. A
 * released back key either steps back in page history or, when no history is left, asks the owner
 * to restore its goods view; lastClickBackKeyTime carries the throttle state between presses.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.payment.activity.web.ISysProcess;
import com.lanveria.payment.util.BDebug;

/**
 * WebView embedded in a LanveriaPayDView. It consumes the back key itself, walking page history first
 * and then handing control back to the owner.
 */
public class ByEmbedWebView extends WebView implements View.OnKeyListener, View.OnTouchListener{
	
	static final String tag = ByEmbedWebView.class.getSimpleName();
	/**
	 * 用500ms的时间间隔限制快速点击返回键。
	 */
	public static final long MIN_CLICK_BACK_INTERVAL = 500;
	/**
	 * Time in ms of the last accepted back release; starting at 0 lets the first release pass the
	 * interval check.
	 */
	private long lastClickBackKeyTime = 0;
	
	protected GapViewClient mGapViewClient;
	protected ISysProcess mSysProcess;
	
	protected Handler mHandler;
	LanveriaPayDView owner;
	
	public ByEmbedWebView(Context context, LanveriaPayDView _owner)
	{
		super(context);
		owner = _owner;
		mHandler = new Handler();
		// initSetting runs from the constructor, so an override in a subclass runs before that
		// subclass's own field initializers.
		initSetting();
		setOnKeyListener(this);
		setOnTouchListener(this);
	}
	
	protected void initSetting()
	{	
		setWebChromeClient(new GapClient());
		mGapViewClient = new GapViewClient();
		setWebViewClient(mGapViewClient);
		// An initial scale of 100 renders pages at 100 percent instead of letting the WebView pick
		// a fit-to-width scale.
		setInitialScale(100);
	    setVerticalScrollBarEnabled(false);
	        
	    requestFocusFromTouch();

	    WebSettings settings = this.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    settings.setNeedInitialFocus(false);
	    settings.setSupportZoom(true);
	    settings.setBuiltInZoomControls(true);
	    // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons stay hidden.
	    settings.setDisplayZoomControls(false);
	    settings.setDatabaseEnabled(true);
	    settings.setDomStorageEnabled(true);
	    settings.setGeolocationEnabled(true);
	    // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
	    // responses.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
	}
	/**
	 * Taking focus on press or release keeps key events, including back, routed to this view's
	 * onKey; returning false leaves the touch to the WebView's normal handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_UP:
             if (!v.hasFocus()) {
                 v.requestFocus();
             }
             break;
		 
		}
		return false;
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.requestFocus(View.FOCUS_DOWN);
	}
	
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Stays false for every key other than back, so the WebView still handles those keys
		// itself.
		boolean handled = false;
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Log.d(tag, "onKeyDown: KeyEvent.KEYCODE_BACK  " + System.currentTimeMillis());
			long currentTime = System.currentTimeMillis();
			// A back event within 500 ms of the last accepted one returns false and is not
			// consumed. For example, after acceptance at 1000 ms, a press at 1400 is ignored and
			// one at 1500 is handled. Only the key's release goes back, so a held key goes back
			// once; its presses are consumed.
			if(event.getAction() != KeyEvent.ACTION_UP){
				handled = true;
			}else if(currentTime - lastClickBackKeyTime >= MIN_CLICK_BACK_INTERVAL){
				lastClickBackKeyTime = currentTime;
				handleBackKey();
				handled = true;
			}
		}
		return handled;
	}
	
	/**
	 * Page history is walked first, and the owner is only asked to restore its goods view once
	 * canGoBack reports nothing left.
	 */
	private void handleBackKey(){
		Activity activity = (Activity) getContext();
		if(canGoBack()){
			goBack();
		}else{
			// A failure in restoreGoodsView is printed and swallowed, so it does not propagate out
			// of key dispatch.
			try {
				owner.restoreGoodsView();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 处理网页的alert、confirm：记录日志，并弹出提示框，由用户的选择回答网页；prompt交给WebView默认处理
	 */
	class GapClient extends WebChromeClient 
	{	
		/**
		 * Returning true tells the WebView that the page's alert is handled here; the dialog
		 * cannot be dismissed by back or outside taps, so the script stays blocked until OK
		 * confirms the result.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			BDebug.d("openWebWindow", "onJsAlert="+url+"  "+message);
			if(ByEmbedWebView.this!=null)
			{
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				};
				DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				};
				new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, positiveListener).show();
			}
			return true;
		}
		
		/**
		 * OK confirms the JsResult, so the page's confirm() returns true, and Cancel cancels it,
		 * so it returns false; returning true keeps the WebView's own dialog from showing.
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			BDebug.d("openWebWindow", "onJsConfirm="+url+"  "+message);
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			};
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			};
			new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, positiveListener)
					.setNegativeButton(android.R.string.cancel, negativeListener).show();
			return true;
		}
		
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			BDebug.d("openWebWindow", "onJsPrompt="+url+"  "+message+"  "+defaultValue);
			// Returning false hands the prompt to the WebView's default handling after logging it.
			return false;
		}
	
	}
	class GapViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BDebug.d("openWebWindow", url+" =shouldOverrideUrlLoading ");
			// Defers to the base client, so the WebView loads every URL itself; this override only
			// adds logging.
			return super.shouldOverrideUrlLoading(view, url);
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			BDebug.d("openWebWindow", url+" =onPageStarted ");
		}
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			BDebug.d("openWebWindow", url+"  =onPageFinished");
		};
		
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			BDebug.d("openWebWindow", description+" =onReceivedError= "+failingUrl);
		}
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			BDebug.d("openWebWindow", handler+"  =onReceivedSslError");
            // Any SSL error cancels the load outright; the user is never asked whether to proceed.
            handler.cancel(); 
		}
	
	
	}
	
}
