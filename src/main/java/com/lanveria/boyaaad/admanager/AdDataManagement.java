/*
 * Keeps the SDK's process-wide ad state as a lazily created singleton. init stores the
 * credentials, prepares the image cache and screen metrics, then requests the server
 * configuration. On success it enables ads, rewires RequestConfig endpoints, fetches ad data and
 * reports the first install. setAppState turns the overall state into separate wall and
 * interstitial states, based on the allowed ad types and on whether wall ads or a splash ad were
 * actually loaded. AdWallManager reads these states before showing anything.
 */
package com.lanveria.boyaaad.admanager;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.util.FileUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.util.SharePerenceUtil;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理本地数据
 */
public class AdDataManagement {
	/**
	 * The success callback checks this field right after JSON parsing. No method in this class
	 * except setInitEntity assigns it.
	 */
	private InitEntity initEntity;

	private AdEntity mCacheAD;//开屏广告

	private int appState = ERROR;//广告内部初始化统计，（有数据为1，没数据为0）
	public static final int ERROR = 0;// 异常状态，//广告内部广告服务配置
	public static final int NROMAL = 1;// 正常状态 //广告内部开关

	private int appWallState = ERROR;//外部调用广告墙状态，基于内部统计数据+内部配置状态（取决于appState）
	private int appInterstitialState = ERROR;//外部调用插屏广告状态，基于内部统计数据+内部配置状态（取决于appState）
	public String[] adtypes = null;//允许用户使用的广告类型（数组）

	/**
	 * These statics are overwritten by every init call.
	 */
	public static String LANVERIA_SDK_AD_ID = "";
	public static String LANVERIA_SDK_AD_SEC = "";
	private static AdDataManagement uniqueInstance = null;
	public static String REPORT_TYPE = "";
	public static long APPID = 0;
	/**
	 * This field is separate from initEntity. This class only exposes it through its getter and
	 * setter.
	 */
	private InitEntity mInitEntity;
	
	private int adInitSuccess = 0;//广告初始化成功的广告点，此flag未被使用

	public static int currentPage = 1, pageCountLimt = 9;

	private AdDataManagement() {
	}

	public int getAppWallState() {
		return appWallState;
	}

	/**
	 * Setting the wall to ERROR also clears MyWindowManager.isShow.
	 */
	public void setAppWallState(int appWallState) {
		if(appWallState==ERROR)
		{
			MyWindowManager.isShow = false;
		}
		this.appWallState = appWallState;
	}

	public int getAppInterstitialState() {
		return appInterstitialState;
	}

	public void setAppInterstitialState(int appInterstitialState) {
		this.appInterstitialState = appInterstitialState;
	}

	public InitEntity getInitEntity() {
		return initEntity;
	}

	public void setInitEntity(InitEntity initEntity) {
		this.initEntity = initEntity;
	}

	public AdEntity getmCacheAD() {
		return mCacheAD;
	}

	public void setmCacheAD(AdEntity mCacheAD) {
		this.mCacheAD = mCacheAD;
	}

	/**
	 * The list starts empty rather than null, so the size() check in setAppState works before any
	 * data arrives.
	 */
	private  List<AdEntity> appWallLIst=new ArrayList<AdEntity>();

	public List<AdEntity> getAppWallLIst() {
		return appWallLIst;
	}

	public void setAppWallLIst(List<AdEntity> appWallLIst) {
		this.appWallLIst = appWallLIst;
	}

	public InitEntity getmInitEntity() {
		return mInitEntity;
	}

	public void setmInitEntity(InitEntity mInitEntity) {
		this.mInitEntity = mInitEntity;
	}

	/**
	 * 获取单例
	 * @return AdDataManagement
	 */
	public static AdDataManagement getInstance() {
		// The instance is created lazily on the first call. Later calls return the same object.
		if (uniqueInstance == null) {
			uniqueInstance = new AdDataManagement();
		}
		return uniqueInstance;
	}

	private ImageCache mCache;

	/**
	 * 初始化广告信息，外部调用接口
	 * @param c
	 * @param appId
	 * @param appSec
	 */
	public void init(Context c, String appId, String appSec) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		LANVERIA_SDK_AD_ID = appId;
		LANVERIA_SDK_AD_SEC = appSec;
		// The cache must exist before getAllAdCacheData's success callback, which loads the splash
		// bitmap into it.
		mCache = new ImageCache();
		// 初始化
		ScreenAdapterUtil.init(dm);
		initAdInfoFromServer(c);//访问服务器，请求服务器信息
	}

	/**
	 * 广告信息初始化，从服务器加载数据
	 * @param context
	 */
	private void initAdInfoFromServer(final Context context) {
		/* 第一次请求服务器  */
		ServerRequest.getInitFromServer(context, new ResponseListener<HttpResult>() {
			@Override
			public void onSuccess(HttpResult response) {
				String result = new String(response.result);

				JsonParseUtil.parseAdInitialization(result);//解析数据
				if (initEntity != null ) {
					FileUtil.deleteImage(initEntity.getImage_cache_time());
					final String url = initEntity.getServer_path();
					/*判断是否请求到广告具体数据*/
					if (initEntity.getAd_status() ==NROMAL
							&& initEntity.getStatus() == NROMAL
							&& initEntity.getAd_types()!= null
							&& initEntity.getAd_types().length != 0
							&& url != null && !url.equals("")) {
						RequestConfig.NORMAL_IP = url; //服务器路径
						
						if(initEntity.getReport_mode() .equals("imei")){
							RequestConfig.ACTIVE_IP = initEntity.getReport_domain() + "/";
						}else {						
							RequestConfig.PIECE_URL_AFTER = initEntity.getReport_domain() + "/";
						}

						adtypes = initEntity.getAd_types() ;
						// The state must be NROMAL before the next call, because getAllAdCacheData
						// sends no request in any other state.
						setAppState(NROMAL);
						getAllAdCacheData(initEntity.getAd_types(), context);//获取广告，缓存到本地
						APPID = initEntity.getApp_id();
						REPORT_TYPE = initEntity.getReport_mode();
						reportInstallData(context, REPORT_TYPE);

					} else {
						setAppState(ERROR);
					}
				} else {
					setAppState(ERROR);
				}
			}

			@Override
			public void onError(HttpResult response) {
				setAppState(ERROR);
			}
		});
	}

	/**
	 * 首次安装上报，成功后不再上报
	 * @param c
	 * @param reportType
	 */
	public void reportInstallData(final Context c, String reportType) {
		// The "is_first" flag stays set until a report succeeds, so failed or unparsable reports
		// are retried on the next init.
		boolean isFirst = SharePerenceUtil.getBooleanValue(c, "is_first");
		if (isFirst) {
			ServerRequest.reportInstall(reportType, c, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult response) {
					String result = new String(response.result);
					boolean isSuccess = JsonParseUtil.parseInstallDada(result);
					if (isSuccess) {
						SharePerenceUtil.saveBoolean(c, false, "is_first");
					}
				}

				@Override
				public void onError(HttpResult response) {
					
				}
			});
		}
	}

	/**
	 * 
	 * @param adtypes	广告类型
	 * @param context
	 */
	public void getAllAdCacheData(String[] adtypes, final Context context) {
		// The method does nothing unless initialization has already succeeded.
		if(appState == NROMAL){
			ServerRequest.getAllAdTypeDataFromServer(adtypes, context, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult response) {
					String result = new String(response.result);
					JsonParseUtil.parseAllAdData(result);//解析数据
					// Recomputing with the unchanged state re-evaluates the wall and interstitial
					// states against the newly parsed list and splash ad.
					setAppState(appState);//设置相关状态
					if(mCacheAD!=null){
						String url ;//缓存开屏广告
						float dpi = ScreenAdapterUtil.density;
						// Density picks the splash image. For example, 1.0 to below 1.4 uses the
						// ldpi URL, so 1.5 gives mdpi, while 2.0 and anything below 1.0 fall to
						// hdpi.
						if (dpi >= 1&&dpi < 1.4f) {
							url =  mCacheAD.getLdpiImageurl();
						}
						else if (dpi >= 1.4f&&dpi < 1.8f) {
							url =  mCacheAD.getMdpiImageurl();
						} else {
							url =  mCacheAD.getHdpiImageurl();
						}
						mCache.loadBitmap(url,0,true);
					}
				}

				@Override
				public void onError(HttpResult response) {
					setAppState(appState);
				}
			});
		}
	}

	/**
	 * 上报广告数据
	 * @param type
	 * @param data
	 * @param context
	 * @param back
	 */
	public boolean aDshowReport(String type, String data, Context context, ResponseListener<HttpResult> back) {
		// The listener receives the server result. The boolean returned here is false in every
		// case.
		ServerRequest.reportAdEvent(type, data, context, back);
		return false;
	}

	public int getAppState() {
		return appState;
	}

	/**
	 * Runs a linear search over the allowed types. A null array returns false, and type must be
	 * non-null.
	 */
	public boolean adtypeExist(String type){
		if(adtypes != null){
		for(int i=0;i<adtypes.length;i++){
			if(type.equals(adtypes[i])){
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * 设置广告内部初始化状态
	 * @param appState
	 */
	public void setAppState(int appState) {
		// For NROMAL, the interstitial is enabled only if type "2" is allowed and a splash ad is
		// cached, and the wall only if type "1" is allowed and the wall list is non-empty. Any
		// other value is copied to both states.
		this.appState = appState;
		if(appState == NROMAL){
			boolean interstitialExist = adtypeExist("2");
			//设置插屏广告状态
			if(interstitialExist){
				if(mCacheAD == null){
					setAppInterstitialState(ERROR);
				}else{
					setAppInterstitialState(NROMAL);					
				}
			}else{
				setAppInterstitialState(ERROR);
			}
			boolean addWallExist = adtypeExist("1");
			if(addWallExist){
				if(appWallLIst.size() == 0){
					setAppWallState(ERROR);
				}else{
					setAppWallState(NROMAL);
				}
			}else{
				setAppWallState(ERROR);
			}
		}else{
			setAppWallState(appState);
			setAppInterstitialState(appState);
		}
	}

	/**
	 * 清除所有数据
	 * @param context
	 */
	public void clearAll(Context context) {
		// mCache is null until init has run, so the cache is cleared only after initialization.
		if (mCache != null) {
			mCache.clearCache();
		}
		
		AdWallManager.getInstance().removeRecommendBar(context);
		
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
	}
}
