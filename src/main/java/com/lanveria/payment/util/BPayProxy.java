/*
 * Routes a payment request either to an SDK call or to an embedded web page. openSdkWindow runs a
 * network check first. When BUtility.getAlertOfNetWork returns false, that check shows a toast and
 * the request stops. Otherwise it builds a LanveriaPayProxy and hands pmode, parameters and
 * callback to requestCommon. openWebWindow chooses how to open the page from the result JSON's
 * PMODE: a POST with a DATA body for the two GASH modes, a POST with four MyCard fields for
 * MYCARD_NEW, or a plain load otherwise. It then places the web view in the LanveriaPayDView and
 * gives it focus.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.ByEmbedWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class BPayProxy {

    final static String tag = BPayProxy.class.getSimpleName();

    public void openSdkWindow(
    		final Context context,
    		final String pmode,
            final HashMap parameterMap, 
            final ByPayCallback iPayCallback) {
		BDebug.d("openSdkWindow -- ", " "+pmode);
        // With no network the request is dropped and the callback is never invoked, so the caller
        // only sees the toast.
        if (isNetWork(context)) {
            LanveriaPayProxy payProxy = new LanveriaPayProxy(context);
            payProxy.requestCommon(pmode, parameterMap, iPayCallback);
        } 
    }

    private boolean isNetWork(Context context) {
        // Starts as true so that only a false result from the check can flip it.
        boolean hasNetwork = true; // 对网络的检查结果
        if (!BUtility.getAlertOfNetWork(context)) {
            String msg = BConstant.getNetAlert(context, "nonetwork");
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            hasNetwork = false;
        } 
        return hasNetwork;
    }

    public void openWebWindow(Context context,JSONObject resultJSON) {
		try {
			// The view fetched here with two null arguments is the same one the web view is built
			// against and later swapped into by changeGoodsView.
			LanveriaPayDView rootView = LanveriaPayDView.getInstance(null, null);
			ByEmbedWebView webView = new ByEmbedWebView(context,rootView);
			
			BDebug.d("openWebWindow",
					" ,data=" + resultJSON.toString());
			
			// optString yields "" for a missing PMODE, so the equals calls never see null and such
			// a result takes the plain-load branch.
			String pmode = resultJSON.optString("PMODE");
			if (pmode.equals(PayModelEnum.GASH_CARD_TW.pmode)
					|| pmode.equals(PayModelEnum.GASH_MOBILE_TW.pmode)) {
				// Uppercase "URL" is tried first; a null or empty value falls back to lowercase
				// "url", so {"url":"x"} still resolves to "x".
				String url = resultJSON.optString("URL", null);
		        if(TextUtils.isEmpty(url)){
		            url = resultJSON.optString("url", null);
		        }
				String data = resultJSON
						.optString("DATA", null);
				HashMap<String, String> param = new HashMap<String, String>();
				// Only the DATA field is sent, encoded into the POST body by outputDataForBody.
				param.put("DATA", data);
				webView.postUrl(url, BHttpRequest.outputDataForBody(param));
			} else if (pmode.equals(PayModelEnum.MYCARD_NEW.pmode)) {
			    String url = resultJSON
			            .optString("payurl", null);
			    String authCode = resultJSON
			            .optString("authCode", null);
			    String facId = resultJSON.optString("facId",
			            null);
			    String facMemId = resultJSON.optString(
			            "facMemId", null);
			    String hash = resultJSON.optString("hash",
			            null);
			    BDebug.i(
			            "openWebWindow", "url=" + url);
			    BDebug.i(
			            "openWebWindow", "authCode=" + authCode + " ,facId="
			                    + facId + " ,facMemId=" + facMemId + " ,hash=" + hash);
			    HashMap<String, String> param = new HashMap<String, String>();
			    param.put("authCode", authCode);
			    param.put("facId", facId);
			    param.put("facMemId", facMemId);
			    param.put("hash", hash);
			    webView.postUrl(url, BHttpRequest.outputDataForBody(param));
			} else {
			    String url = resultJSON.optString("URL", null);
	            if(TextUtils.isEmpty(url)){
	                url = resultJSON.optString("url", null);
	            }
			    webView.loadUrl(url);
			}
			// The view swap happens after the load or post has been started, in every branch.
			rootView.changeGoodsView(webView);
			Toast.makeText(context,
					R.string.msg_loading_pay_webpage,
					Toast.LENGTH_LONG).show();

			webView.requestFocus(View.FOCUS_DOWN);
		} catch (Exception e) {
		}
    }
}
