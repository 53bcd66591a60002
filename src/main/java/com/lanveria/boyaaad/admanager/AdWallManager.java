/*
 * Shows the ad wall in one of two ways: as a floating bar run by FloatWindowService, or as a
 * system-alert dialog holding a SudokuView grid. The dialog is created once and reused, while a
 * fresh SudokuView is built on each showSudokuDialog call. Showing depends on AdDataManagement's
 * wall state. Each successful show reports an exposure event and prefetches wall data again.
 */
package com.lanveria.boyaaad.admanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.widget.MyWindowManager;
import com.lanveria.boyaaad.widget.SudokuView;

/**
 * 广告墙
 */
public class AdWallManager {

	 AlertDialog dlg ;
	private static  AdWallManager uniqueInstance = null;

    SudokuView sudokuView ;
	public static AdWallManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new AdWallManager();
		}
		return uniqueInstance;
	}
	private AdWallManager() {
	}
	
	//启动悬浮窗服务，显示常驻桌面的小view
	public void showRecommendBar(Context context) {
		// The flag is raised before the service starts, which it reads through MyWindowManager.
		MyWindowManager.isShow = true;
		Intent intent= new Intent(context, FloatWindowService.class);
		context.startService(intent);
	}
	//停止服务，去除小view，调用MyWindowManager.removeSmallWindow
	public void removeRecommendBar(Context context) {
		MyWindowManager.isShow = false;
		Intent intent= new Intent(context, FloatWindowService.class);
		context.stopService(intent);
		// The small window is removed with the application context directly, in addition to
		// stopping the service.
		MyWindowManager.removeSmallWindow(context.getApplicationContext());
	}
	
	//弹框广告墙
	public int showSudokuDialog(Context context, boolean isCancelble) {
		// The cancel flags apply only when the dialog is first created. Later changes go through
		// setCancelable.
		if (dlg==null) {
			dlg = new AlertDialog.Builder(context).create();
			dlg.setCanceledOnTouchOutside(isCancelble);
			dlg.setCancelable(isCancelble);
		}
		sudokuView = new SudokuView(context);
		sudokuView.setWallList(AdDataManagement.getInstance().getAppWallLIst());//设置默认弹框样式
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		int wallState = AdDataManagement.getInstance().getAppWallState();
		// If the dialog is already visible, NROMAL is returned without showing it again or
		// reporting.
		if (dlg!=null &&  dlg.isShowing()) {//判断dialog 是否显示，如果显示，返回值为NROMAL 状态
			wallState = AdDataManagement.NROMAL;
		}else if(wallState == AdDataManagement.NROMAL){
			dlg.show();
			/*曝光数据上报*/
			final String data = RequestConfig.getReportData(AdDataManagement.getInstance().getAppWallLIst());
			 AdDataManagement.getInstance().aDshowReport("exposure", data, context, new ResponseListener<HttpResult>() {
					@Override
					public void onSuccess(HttpResult response) {
						
					}
					
					@Override
					public void onError(HttpResult response) {
					}
				});
			// The content is set after show(), because AlertDialog installs its own layout on
			// first show and would replace an earlier view.
			window.setContentView(sudokuView);//设置广告墙dialog自定义样式
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			ScreenAdapterUtil.init(dm);
			
			int height = 0 ,width = 0;
			// For a 1080x1920 screen when isScreenChange is false, the height is
			// (int)(1920*0.62)=1190 and the width is (int)(1080*0.85)=918. When it is true, both
			// sides are taken from heightPixels.
			if (ScreenAdapterUtil.isScreenChange(context)) {
				height = (int) (dm.heightPixels * 0.89);
				width = (int) (dm.heightPixels * 0.7);
			} else {
				height = (int) (dm.heightPixels * 0.62);
				width = (int) (dm.widthPixels * 0.85);
			}
			window.setLayout(width,height);//设置window属性
			
			sudokuView.setDialog(dlg);
			String[] types= {"1"};//预加载广告墙广告
			AdDataManagement.getInstance().getAllAdCacheData(types, context);
		}
		
		// A return of ERROR means nothing was shown.
		return wallState;
	}
	
	public void setSudokuAdDialogBgColor(int color){
		// These setters affect only the SudokuView from the latest showSudokuDialog call, and do
		// nothing before the first one.
		if(sudokuView != null){
			sudokuView.setSudokuDialogBgColor(color);
		}
	}
	
	public void setSudokuAdDialogBgDrawble(int drawableRes){
		if(sudokuView != null){
			sudokuView.setSudokuDialogBgDrawble(drawableRes);
		}
	}
	
	public void showDerecte() {
		// This re-shows the existing dialog without checking the wall state or reporting an
		// exposure.
		if (dlg!=null){
			dlg.show();
		}
		
	}
	public void setCancelable(boolean isCancel){
		if (dlg!=null){
			dlg.setCancelable(isCancel);
		}
		
	}
	public void cancelSudokuDialog() {
		if (dlg!=null){
			dlg.dismiss();
		}
	}
}
