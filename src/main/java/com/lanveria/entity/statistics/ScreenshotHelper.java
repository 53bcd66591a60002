/*
 * Captures a rectangle of the GL frame, saves it as a JPEG and reports the result back to Lua,
 * starting a share when one is requested. takeScreenShot parses the request JSON and reads the
 * pixels on the Lua thread. WriteImageAsyn then compresses and writes the image on a ThreadTask
 * worker and recycles both bitmaps. Afterwards it shows a toast and a share when a share string
 * was given, and posts "onScreenShotComplete" to Lua. writeImage replaces any file already at the
 * target path.
 */
package com.lanveria.entity.statistics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.share.ShareHelper;
import com.lanveria.util.BitmapUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ScreenShotUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供截图功能
 */
public class ScreenshotHelper {

    /**
     * 截图
     * @param jsonstr
     */
    public static void takeScreenShot(String jsonstr)
	{
		if (jsonstr!="") {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) 
				{
					// optInt gives 0 for a missing key, so absent fields yield a zero-sized
					// rectangle at the origin.
					int topx = jsonObject.optInt("x");
					int topy = jsonObject.optInt("y");
					int w = jsonObject.optInt("w");
					int h = jsonObject.optInt("h");
					final String filePath = jsonObject.optString("filePath");
					// Rect takes right and bottom edges; for example x=10, y=20, w=100, h=50 gives
					// (10, 20, 110, 70).
					final Rect rect = new Rect(topx, topy, topx+w, topy+h);
					final String sharejsonStr = jsonObject.optString("sharejsonStr");
					Game.mActivity.runOnLuaThread(new Runnable() { 
						public void run() { 
							//截屏
		 					Bitmap bp = ScreenShotUtil.saveGLPixels(rect);
		 					//保存图片
		 					if (bp!=null) {
		 						// Only a non-null capture goes on to be saved; otherwise Lua
		 						// receives no onScreenShotComplete event. Quality 85 is passed to
		 						// the JPEG encoder.
		 						WriteImageAsyn(bp, filePath, 85, sharejsonStr);
							}
						} 
					}); 
				}
			} catch (JSONException e) {
			}
			catch (Exception e) {
			}
		}
	}
    
    /**
     * 异步保存bitmap方法
     * @param bitmap
     * @param destPath
     * @param quality
     */
    public static void WriteImageAsyn(final Bitmap bitmap, final String destPath, final int quality, final String sharejsonStr) {
        if (destPath != null && !destPath.equals("")) {
            ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {
            	// These fields carry the compressed bitmap and the write result from onThreadRun
            	// to onAfterUIRun.
            	Bitmap bp = null;
            	boolean isSaveSuccess = false;
            	
                // Runs on the worker thread: it compresses with BitmapUtil.comp using the 1280 and
                // 800 limits, then writes the JPEG.
                @Override
                public void onThreadRun() {
                	//压缩
                	bp = BitmapUtil.comp(bitmap, CompressFormat.JPEG, 1280.0F, 800.0F);
                	//回收
                	if (bitmap!=null && bp!=bitmap && !bitmap.isRecycled()) {
                		// The source is recycled only when comp returned a different object, since
                		// recycling the same bitmap would leave nothing to write.
                		bitmap.recycle();
					}
                	//保存
                	isSaveSuccess = writeImage(bp, destPath, quality, CompressFormat.JPEG );
                }

                // The compressed bitmap is recycled here, after the worker has finished writing
                // it, not before.
                @Override
                public void onAfterUIRun() {
                	//回收
                	if (bp!=null && !bp.isRecycled()) {
                		bp.recycle();
					}
                	//分享
                	if (sharejsonStr!=null && !sharejsonStr.equals("")) {
						if (isSaveSuccess) {
							Game.mActivity.runOnUiThread(new Runnable() { 
			 					public void run() { 
			 						Toast.makeText(Game.mActivity, "截图保存成功，启动分享", Toast.LENGTH_SHORT).show();
			 					} 
							}); 
							// A share starts only when a share string was given and the file was
							// written; a failed write shows a retry toast instead.
							ShareHelper.showShare(sharejsonStr);
						}else {
							Game.mActivity.runOnUiThread(new Runnable() { 
			 					public void run() { 
			 						Toast.makeText(Game.mActivity, "截图保存失败，取消分享，请重试", Toast.LENGTH_SHORT).show();
			 					} 
							}); 
						}
					}
                	//回调lua
                	Game.mActivity.runOnLuaThread(new Runnable() { 
                        // Lua gets isSuccess as "1" or "0", plus the share string and the image
                        // path, whether or not a share was requested.
                        public void run() { 
                            Map<String,String> jsonResult = new HashMap<String,String>();
                            jsonResult.put("isSuccess", isSaveSuccess ? "1"  : "0");
                            jsonResult.put("sharejsonStr", sharejsonStr);
                            jsonResult.put("imagePath", destPath);
                            JsonUtil util = new JsonUtil(jsonResult);
                            HandlerManager.getHandlerManager().luaCallEvent("onScreenShotComplete",util.toString());
                        } 
                    }); 
                }

                @Override
                public void onUIBackPressed() {
                    
                }
            });
        }else {
			// An empty or null path is only logged, so no callback reaches Lua.
			Log.e("WriteImageAsyn", "destPath can not be empty!");
		}
    }
    
    /**
	 * 保存图片
	 * 
	 * @param bitmap
	 * @param destPath
	 * @param quality
	 * @param format
	 */
	public static boolean writeImage(Bitmap bitmap, String destPath, int quality, CompressFormat format) {
		// The steps are: delete the old file, create the file and its missing parent directories,
		// then compress into it. Only a successful compress sets true.
		boolean isSaveSuccess = false;
		try {
			// The delete result is ignored; if the old file survives, createImage still returns
			// true and FileOutputStream overwrites it.
			deleteImage(destPath);
			if (createImage(destPath)) {
				try (FileOutputStream out = new FileOutputStream(destPath)) {
					// compress returns false when encoding fails, which leaves the result false;
					// try-with-resources closes the stream on either path.
					if (bitmap.compress(format, quality, out)) {
						out.flush();
						out.close();
						isSaveSuccess = true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSaveSuccess;
	}

	/**
	 * 删除图片 
	 * @param filePath
	 * @return boolean
	 */
	private static boolean deleteImage(String filePath) {
		try {
			File file = new File(filePath);
			// Returns false both for a missing file and for an exception.
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 创建图片文件
	 * @param filePath
	 * @return
	 */
	private static boolean createImage(String filePath) {
		try {
			File file = new File(filePath);
			// An existing file counts as success; otherwise missing parent directories are made
			// first and createNewFile's result decides.
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				return file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
