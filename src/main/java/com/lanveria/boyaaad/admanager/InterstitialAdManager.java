package com.lanveria.boyaaad.admanager;

import android.app.Dialog;
import android.content.Context;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.widget.InterstitialAdView;

/**
 * 插屏广告对话框
 */
public class InterstitialAdManager {
	private Dialog mDialog;

	/**
	 * 显示缓存的插屏广告；没有广告时显示无广告提示
	 */
	public void showInterstitialAdDialog(Context context, InterstitialAdView.OnInterstitialListener listener,
			int confirmTextRes, int cancelTextRes) {
		final InterstitialAdView adView = new InterstitialAdView(context);
		adView.setButtonText(confirmTextRes, cancelTextRes);
		adView.setOnInterstitialListener(listener);
		final AdEntity ad = AdDataManagement.getInstance().getmCacheAD();
		if (AdDataManagement.getInstance().getAppInterstitialState() == AdDataManagement.NROMAL && ad != null) {
			// 图片可能要从 SD 卡或网络读，放到后台线程；结果经 adView 的 Handler 回到界面线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					adView.setAdEntity(ad);
				}
			}).start();
		} else {
			adView.setError();
		}
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(adView);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void cancelInterstitialAdDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
