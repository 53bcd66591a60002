/*
 * An interstitial ad view that shows one ad image with either two buttons or a single close
 * button, and reports clicks on the image. setAdEntity copies the ad's fields into the view's own
 * entity. It then loads an image matched to the screen density through ImageCache on the calling
 * thread, and posts a message to the view's own Handler, which sizes and shows the image. Tapping
 * the image opens the server click URL, or, when the report mode is "imei", starts an app download
 * and sends a click report. Button taps are only forwarded to the listeners the owner sets.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdView extends LinearLayout {

	private View mRootView;

	ImageView adImageView;

	Button adCloseBtn;
	
	Button  mBtnSingleButton;

	Button adExitBtn;
	
	RelativeLayout rootLayout;
	
	LinearLayout llBtn;
	
	TextView mTverror;

	private Context mContext;

	/**
	 * Created in the constructor and never replaced, so it is not null; setAdEntity copies fields
	 * into it.
	 */
	private AdEntity mAdEntity;

	private OnInterstitialListener onInterstitialListener;
	
	private OnInterstitiaSinglelListener onInterstitiaSinglelListener;

	private ImageCache mImageCache;

	/**
	 * Written by getAdBitmap and read by setAdImage. It is null when the last load returned
	 * nothing.
	 */
	Bitmap bitmap = null;

	InterstitialAdHandler interstitialAdHandler;

	/**
	 * Message codes for InterstitialAdHandler; getAdBitmap posts SHOW_AD_IMAGE or
	 * SHOW_AD_IMAGE_FAILE.
	 */
	public final static int SHOW_AD_IMAGE = 10002;

	public final static int SHOW_AD_NODATA_IMAGE = 10003;
	
	public final static int SHOW_AD_IMAGE_FAILE = 10004;
	
	public final static int STATR_DOWN = 10005;

	/**
	 * True only after a load returned a non-null bitmap.
	 */
	boolean getBitmapSuccess = false;
	
	/**
	 * Stays true until one click report succeeds. It belongs to the view, not to an ad, so after
	 * one success no later ad shown here is reported.
	 */
	boolean firstDown = true;
	public InterstitialAdView(Context context) {
		super(context);
		mAdEntity = new AdEntity();
		mContext = context;
		interstitialAdHandler = new InterstitialAdHandler();
		mImageCache = new ImageCache();
		// Inflating with this view as the root attaches the layout and returns this view, so
		// mRootView is this.
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.interstitial_ad_main, this);
		// initView must run before setEvent, which attaches listeners to the views it finds.
		initView();
		setEvent();
	}

	public void initView() {
		adImageView = (ImageView) mRootView
				.findViewById(R.id.image_interstitial_ad);
		adCloseBtn = (Button) mRootView
				.findViewById(R.id.btn_interstitial_close);
		mBtnSingleButton = (Button) mRootView.findViewById(R.id.btn_interstitial_single_close);
		adExitBtn = (Button) mRootView.findViewById(R.id.btn_interstitial_exit);
		rootLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_interstitial_root);
		llBtn = (LinearLayout) mRootView.findViewById(R.id.ll_interstitial_btn_root);
		mTverror = (TextView) mRootView.findViewById(R.id.error_tv);
	}

	/**
	 * Each argument is a string resource id; -1 keeps the current text of that button.
	 */
	public void setButtonText(int leftText, int rightText) {
		if (adCloseBtn != null && leftText != -1) {
			adCloseBtn.setText(leftText);
		}

		if (adExitBtn != null && rightText != -1) {
			adExitBtn.setText(rightText);
		}
	}

	public void setEvent() {
		adImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<AdEntity> list = new ArrayList<AdEntity>();
				list.add(mAdEntity);
				// The report data covers a single-element list holding the current ad.
				String data = RequestConfig.getReportData(list);
				// Any report mode other than "imei" opens the click URL in a viewer activity;
				// "imei" starts a download instead.
				if(!mAdEntity.getReport_mode().equals("imei"))
				{
					String url = ServerRequest.getRequestUrl("click", data, mContext);
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					// Unlike SudokuView, no FLAG_ACTIVITY_NEW_TASK is set here, so mContext needs
					// to be an Activity context.
					mContext.startActivity(it);
				}
				else
				{
					// If a download under the same app name is already running, only a toast is
					// shown and nothing is reported.
					boolean isdown = DownAppUtil.checkIsDownload(mAdEntity.getName());
					
					if(isdown)
					{
						Toast.makeText(mContext, mContext.getString(R.string.start_download_app,mAdEntity.getName())
								, Toast.LENGTH_LONG).show();
					}
					else
					{
						DownAppUtil.startDownApp(mContext,mAdEntity);
						
						// A failed or pending report leaves firstDown true, so each further tap
						// before a success sends another report.
						if(firstDown)
						{
								AdDataManagement.getInstance().aDshowReport("click",data, mContext, new ResponseListener<HttpResult>() {
									
									@Override
									public void onSuccess(HttpResult response) {
										String result = new String(response.result);
										// Success is decided by parsing the response body, not by
										// the HTTP callback alone.
										boolean isSuccess = JsonParseUtil.parseInstallDada(result);
										if (isSuccess) {
											firstDown = false;
										}
									}
									
									@Override
									public void onError(HttpResult response) {
										
									}
								});
						}
						
					}
				}
			}
		});

		adCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInterstitialListener != null) {
					onInterstitialListener.onCancelListener();
				}
			}

		});

		adExitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInterstitialListener != null) {
					onInterstitialListener.onSureListener();
				}
			}
		});
		
		mBtnSingleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onInterstitiaSinglelListener!=null)
				{
					onInterstitiaSinglelListener.closeDialogListerer();
				}
			}
		});
	}

	/**
	 * Copies only the listed fields into the view's own entity, then loads the image. A null
	 * argument leaves the previous ad and image untouched.
	 */
	public void setAdEntity(AdEntity adEntity) {
		if (adEntity != null) {
			mAdEntity.setAdcampaign_id(adEntity.getAdcampaign_id());
			mAdEntity.setAdgroup_id(adEntity.getAdgroup_id());
			mAdEntity.setAdset(adEntity.getAdset());
			mAdEntity.setName(adEntity.getName());
			mAdEntity.setDescription(adEntity.getDescription());
			mAdEntity.setTitle(adEntity.getTitle());

			mAdEntity.setHdpiImageurl(adEntity.getHdpiImageurl());
			mAdEntity.setMdpiImageurl(adEntity.getMdpiImageurl());
			mAdEntity.setLdpiImageurl(adEntity.getLdpiImageurl());

			mAdEntity.setLink_url(adEntity.getLink_url());
			mAdEntity.setReport_mode(adEntity.getReport_mode());
			getAdBitmap();
		}
	}

	/**
	 * Picks the URL by density. For example, 1.2 gives the ldpi URL, 1.5 gives mdpi, and 2.0 gives
	 * hdpi; a density below 1.0 also falls to hdpi.
	 */
	public void getAdBitmap() {
		if (mAdEntity != null) {
			float dpi = ScreenAdapterUtil.density;
			String url;
			if (dpi >= 1.0f && dpi < 1.4f) 
			{
				url = mAdEntity.getLdpiImageurl();
			}else if(dpi >=1.4f && dpi <1.8f)
			{
				url = mAdEntity.getMdpiImageurl();
			}
			else
			{
				url = mAdEntity.getHdpiImageurl();
			}

			// Runs on the caller's thread. The handler then applies the result on the thread that
			// built this view.
			bitmap = mImageCache.loadBitmap(url, 0, true);
		}

		// Both outcomes end in setAdImage through the handler; only the success flag differs.
		if (bitmap != null) {
			Message message = Message.obtain();
			setGetBitmapSuccess(true);
			message.what = SHOW_AD_IMAGE;
			// The handler was created with no looper argument in the constructor, so it runs on
			// the thread that built this view.
			interstitialAdHandler.sendMessage(message);
		} else {
			getBitmapSuccess = false;
			Message message = Message.obtain();
			message.what = SHOW_AD_IMAGE_FAILE;
			interstitialAdHandler.sendMessage(message);
		}
	}
	/**
	 * Passing true swaps the two-button row for the single close button; passing false restores
	 * the row.
	 */
	public void hideBottomButton(boolean hide){
		if(hide){
			llBtn.setVisibility(View.GONE);
			mBtnSingleButton.setVisibility(View.VISIBLE);
		}else{
			llBtn.setVisibility(View.VISIBLE);
			mBtnSingleButton.setVisibility(View.GONE);
		}
	}
	@SuppressLint("HandlerLeak")
	class InterstitialAdHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_AD_IMAGE:
			
				setAdImage();
				break;

			case SHOW_AD_NODATA_IMAGE:
				getBitmapSuccess = false;
				break;

			// On failure the image view is still sized and shown, with whatever image it already
			// had.
			case SHOW_AD_IMAGE_FAILE:
				setAdImage();
				break;
			}
		}
	}
	
	/**
	 * Makes the image a square sized from screen height: 60% when ScreenAdapterUtil.isScreenChange
	 * is true, otherwise 50%. For example, heightPixels 1920 gives 1152 px or 960 px.
	 */
	public void setAdImage()
	{
		if (bitmap != null) {
			adImageView.setImageBitmap(bitmap);
		
		}
		
		adImageView.setVisibility(View.VISIBLE);
		
		rootLayout.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		if(ScreenAdapterUtil.isScreenChange(mContext))
		{
			 imageParams.height = (int)( dm.heightPixels*0.6);
			 imageParams.width = imageParams.height;
		}
		else
		{
			 imageParams.height = (int)( dm.heightPixels*0.5);
			 imageParams.width = imageParams.height;
		}
		
		adImageView.setLayoutParams(imageParams);
		
		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
		// The container is narrowed to the image width, so the content below it shares that width.
		rootParams.width = imageParams.width;

		rootLayout.setLayoutParams(rootParams);
	}
	
	/**
	 * Shows the container, the two-button row and the no-ad text; the image's visibility is left
	 * as it was.
	 */
	public void setError()
	{
		rootLayout.setVisibility(View.VISIBLE);
		llBtn.setVisibility(View.VISIBLE);
		mTverror.setVisibility(View.VISIBLE);
		mTverror.setText(R.string.no_ad_tip);
	}
	/**
	 * 设置返回监听
	 * 
	 * @param exitListener
	 */
	public void setOnInterstitialListener(
			OnInterstitialListener exitListener) {
		onInterstitialListener = exitListener;
	}
	
	/**
	 * 单按钮时候的监听
	 * 
	 * @param listener
	 */
	public void setOnInterstitiaSinglelListener(
			OnInterstitiaSinglelListener listener) {
		onInterstitiaSinglelListener = listener;
	}
	
	public void setDialogBgColor(int color)
	{
		if(rootLayout!=null)
		{
			// The argument is a color resource id, not an ARGB value.
			rootLayout.setBackgroundColor(getResources().getColor(color));
		}
	}
	public void setDialogBgDrawble(int drawble)
	{
		if(rootLayout!=null)
		{
			// The argument is a drawable resource id.
			rootLayout.setBackgroundDrawable(getResources().getDrawable(drawble));
		}
	}
	public interface OnInterstitialListener {
		void onCancelListener();

		void onSureListener();
	}
	
	
	public interface OnInterstitiaSinglelListener {
		void closeDialogListerer();
	}

	public boolean isGetBitmapSuccess() {
		return getBitmapSuccess;
	}

	public void setGetBitmapSuccess(boolean getBitmapSuccess) {
		this.getBitmapSuccess = getBitmapSuccess;
	}

}
