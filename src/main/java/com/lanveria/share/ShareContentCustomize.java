/*
 * Adjusts share parameters just before a share to a built-in, non-custom platform, then fires an
 * onShareSend event on the Lua thread carrying the JSON given to setExtParams. When the image file
 * name has a type prefix before an underscore, drawFeedImgByType may compose a framed copy beside
 * it, and the share then points to that copy. For a t1 image sent to either Wechat target, the url
 * is cleared and the share becomes image only.
 */
package com.lanveria.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.entity.statistics.ScreenshotHelper;
import com.lanveria.util.BitmapUtil;
import com.lanveria.util.JsonUtil;
import com.chunlei.apshid.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareContentCustomize implements
		cn.sharesdk.onekeyshare.ShareContentCustomizeCallback {
	
	/**
	 * Stays null until setExtParams is called, and a null value is put into the event map as is.
	 */
	private String extParamsJson = null;

	public void setExtParams(String extParams) {
		extParamsJson = extParams;
	}
	@Override
	public void onShare(final Platform platform, Platform.ShareParams paramsToShare) {
		// Shares to a CustomPlatform pass through unchanged and raise no onShareSend event.
		if (!(platform instanceof CustomPlatform)) {
			// 处理非自定义平台的分享内容
			String imagePath = paramsToShare.getImagePath(); 
				if (imagePath != null && !imagePath.equals("")) {
					String newFileName = imagePath;
					File tempFile=  new File(imagePath.trim());
					String fileName =tempFile.getName();
					// getParentFile() is null for a bare name with no folder, so imagePath must
					// include a directory or this line throws.
					String fileParentShortPath =tempFile.getParentFile().getPath();
					//文件命名的描述：
					//前面是图片的类型
					//第二节是从java层屏幕截取得命名
					//ex:t1_10220130618190101_38cc24c0-2d17-4a79-917e-da3b8cded365.jpg
					String[] nameParts=fileName.split("_");
					// split always returns at least one element, so nameParts[0] exists, and for a
					// name without "_" it is the whole file name.
					String imgType = nameParts[0];
					if (nameParts.length >1) { //文件名带类型前缀时
						// For example, /sd/shot/t1_abc.jpg is passed as folder /sd/shot, name
						// t1_abc.jpg and type t1; a null or empty result keeps the original path.
						newFileName = drawFeedImgByType(fileParentShortPath,fileName,imgType);
						if(newFileName!=null&&!newFileName.equals("")) {
							paramsToShare.setImagePath(newFileName);
							Log.v("newFileName", newFileName);
						}
						
					}
					// Tests the prefix, not whether a new file was written, so a t1 image whose
					// drawing failed still gets the image-only settings.
					if (imgType.equals("t1") && ("Wechat".equals(platform.getName()) || "WechatMoments".equals(platform.getName()))) {
						paramsToShare.setUrl("");
						paramsToShare.setShareType(Platform.SHARE_IMAGE);// 微信好友或微信朋友圈分享无链接或无链接删除图片时为设置模式为Platform.SHARE_IMAGE
					}
	
				}
			
				if ("Twitter".equals(platform.getName())){
				}

			// The event goes through the static Game.mActivity to the Lua thread and is sent
			// whether or not the image path changed.
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("extParamsJson", extParamsJson);
					JsonUtil util = new JsonUtil(map);
					HandlerManager.getHandlerManager().luaCallEvent("onShareSend", util.toString());
				}
			});
		}
	}

	/**
	 * Writes a decorated copy as "<name>_n.<ext>" in the same folder, e.g. t1_abc.jpg becomes
	 * t1_abc_n.jpg. It returns null when nothing is written: when drawing or writing the t1 image
	 * fails, and for other types.
	 */
	public String drawFeedImgByType(String filePath,String fileName,String type){
		String extensionName = "";String fileNameWithoutExtName ="" ;
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			// With no dot, or a dot as the last character, both parts stay empty, so "t1_abc"
			// gives filePath + "/_n.".
			if ((dot >-1) && (dot < (fileName.length() - 1))) {
				extensionName = fileName.substring(dot + 1);
				fileNameWithoutExtName = fileName.substring(0,  dot);
			}
		}
		//保存命名的新规范，第二节命名+"_n"
		String newFileName =filePath+"/"+fileNameWithoutExtName+"_n"+"." +extensionName;
		if(type.equals("t1")){
			try {
				// The canvas is 640x492: the screenshot is scaled into y 20 to 382, share_mask1
				// covers y 0 to 77 and share_mask2 covers y 359 to 492, so both masks overlap the
				// shot's top and bottom edges.
				Bitmap outbmp = Bitmap.createBitmap(640, 492, Bitmap.Config.RGB_565);
		     	Canvas canvas = new Canvas(outbmp);
		    	canvas.drawColor(Color.WHITE);
		    	Paint paint = new Paint();
		    	paint.setAntiAlias(true);
		    	Rect screenShotdst = new Rect();
		    	screenShotdst.left = 0;
		    	screenShotdst.top = 20;
		    	screenShotdst.bottom = screenShotdst.top + 362;
		    	screenShotdst.right = screenShotdst.left + 640;
				// Each decoded source is recycled right after drawing, since its pixels are
				// already copied into outbmp.
				Bitmap screenShotbmp = BitmapFactory.decodeFile(filePath+"/"+fileName);
		    	canvas.drawBitmap(
		    	/**/screenShotbmp,null, screenShotdst, paint);
		    	if (screenShotbmp != null && !screenShotbmp.isRecycled()) {
		    		screenShotbmp.recycle();
		    		screenShotbmp = null;
		    	}
		    	
	    		Rect logodst = new Rect();
		    	logodst.left = 0;
		    	logodst.top = 0;
		    	logodst.bottom = 77;
		    	logodst.right = 640;
		    	Bitmap logobmp = BitmapFactory.decodeResource(Game.mActivity.getResources(), R.drawable.share_mask1);
		    	canvas.drawBitmap(	logobmp, null, logodst, paint);
		    	if (logobmp != null && !logobmp.isRecycled()) {
		    		logobmp.recycle();
		    		logobmp = null;
		    	}
		    	
	    		Rect logo2dst = new Rect();
		    	logo2dst.left = 0;
		    	logo2dst.top = 359;
		    	logo2dst.bottom = 492;
		    	logo2dst.right = 640;
		    	Bitmap logo2bmp = BitmapFactory.decodeResource(Game.mActivity.getResources(), R.drawable.share_mask2);
		    	canvas.drawBitmap(logo2bmp, null, logo2dst, paint);
		    	if (logo2bmp != null && !logo2bmp.isRecycled()) {
		    		logo2bmp.recycle();
		    		logo2bmp = null;
		    	}
		    	canvas.save();
		    	

		    	
		    	// comp may hand back the same bitmap, so outbmp is recycled only when a different
		    	// one is returned.
		    	Bitmap compressbp = BitmapUtil.comp(outbmp, Bitmap.CompressFormat.JPEG, 1280, 800);
		    	
		    	if (outbmp != null && outbmp != compressbp && !outbmp.isRecycled()) {
		    		outbmp.recycle();
		    		outbmp = null;
		    	}
		    	if(compressbp!=null){
					// Written as JPEG at quality 93, and a failed write returns null so the caller
					// keeps the original image path.
					if (!ScreenshotHelper.writeImage(compressbp, newFileName, 93,Bitmap.CompressFormat.JPEG)) {
						if (!compressbp.isRecycled()) {
							compressbp.recycle();
						}
						compressbp = null;
						return null;
					}else{
						if (compressbp != null && !compressbp.isRecycled()) {
							compressbp.recycle();
							compressbp = null;
						}
					}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	     	
		
		}else if(type.equals("t2")){
			
		}
		
 		return type.equals("t1") ? newFileName : null;
	}

}
