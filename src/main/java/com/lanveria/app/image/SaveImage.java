/*
 * Picks an image from the gallery, saves it into the app's image directory and reports the result
 * to Lua without uploading it. doPickPhotoFromGallery reads Api and Url from JSON and starts the
 * picker under 1001. The result is then passed to onSaveBitmap. There, the returned bitmap or URI
 * image is written, its path is recorded in preferences, and luaEvent gets Url and the file name
 * on success or null on failure, posted to the Lua thread.
 */
package com.lanveria.app.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.chunlei.apshid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImage {
	/**
	 * Used for toasts, string lookups, result launches and Lua-thread dispatch.
	 */
	private Game activity;
	
	// 用户选择从系统图册中选择
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	
	/**
	 * Long-edge target for URI decoding; for example, a 3000x2000 image gives 3000 / 384 = 7,
	 * which the decoder rounds down to 4.
	 */
	private static final int MAXSIZE = 384;
	// 图像文件名, 不带扩展名
	private String imageName = "headIcon03";
	private String Api = "";
	/**
	 * Url is echoed back to Lua in the success payload.
	 */
	private String Url = "";


	private String luaEvent;
	/**
	 * Static and shared by all instances; reset at the start of each save.
	 */
	private static boolean savesucess =false; 

	
	public SaveImage(){
		
	}
	
	/**
	 * Unlike SaveHeadImage, this constructor does not register the instance on the Game.
	 */
	public SaveImage(Game activity,String luaEvent){
		this.activity = activity;
		this.luaEvent=luaEvent;
	}
	
	
	/**
	 * 从相册中选择
	 */    
	public void doPickPhotoFromGallery(String json){
		
		if(!SDTools.isExternalStorageWriteable()){
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable,2000).show();
			return;
		}
			
		// Parsing stops at the first missing key with the error swallowed, so a missing "Api"
		// leaves Url at its earlier value.
		try {
			JSONObject jsonResult = new JSONObject(json);
			Api = jsonResult.getString("Api");
			Url = jsonResult.getString("Url");
		} catch (JSONException e) {
		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// The result arrives under 1001, the code this class defines for gallery picks.
		activity.startActivityForResult(Intent.createChooser(intent,activity.getString(R.string.photo_select)), PHOTO_PICKED_WITH_DATA);
	}
	
	
	
	/**
	 * data must be non-null. The target directory comes from AppActivity on every call rather than
	 * from the JSON.
	 */
	public void onSaveBitmap(Intent data){
		
		String imagePath = AppActivity.mActivity.getImagePath();
	
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			imageName =  dateFormat.format(new Date());
			savesucess = false;
			Bitmap photo = data.getParcelableExtra("data");
			
			if(photo!=null){

				savesucess= SDTools.saveBitmap(activity, imagePath, imageName, photo);
				photo.recycle();
				// The new path is added to preferences without first clearing the earlier names,
				// unlike SaveHeadImage.
				if (savesucess)
				{
					SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath+imageName+".png");
				}
			}else{
				Uri uri = data.getData();
				if(uri != null) {
						String path = getPath(uri);		
						if(path == null) {
							savesucess=false;
						}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// Same sampling as SaveHeadImage: long edge / 384, and a result of 0 behaves
					// as 1.
					options.inSampleSize = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / MAXSIZE;           
					options.inJustDecodeBounds = false;
					photo = BitmapFactory.decodeFile(path, options);
					
					if(photo!=null){
						savesucess= SDTools.saveBitmap(activity, imagePath, imageName, photo);
						photo.recycle();
						if (savesucess)
						{
							SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath+imageName+".png");
						}
					}
				}
			}	
		
		if (savesucess)
		{
			activity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// A TreeMap keeps its keys in sorted order, so "Name" comes before "Url".
				TreeMap<String, Object> m = new TreeMap<String, Object>();
				m.put("Url", Url);
				m.put("Name",imageName+".png");
				JsonUtil jsonRet = new JsonUtil(m);
				String ret = jsonRet.toString();
				HandlerManager.getHandlerManager().luaCallEvent(luaEvent, ret);
			}
			});
		}else {
			//操作失败
			activity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent(luaEvent, null);
				}
			});
		}
		
	 
	}

	private String getPath(Uri uri) {
		String path = null;
		String[] projection = new String[] {MediaStore.Images.Media.DATA}; 
		if(uri!=null) { 
			Cursor cursor = null;
			try {
				cursor = activity.managedQuery(uri, projection, null, null, null);  
				if(null == cursor) {
					path = uri.toString();  
					path = path.replace("file://", "");   
					return path;  
				}
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				cursor.moveToFirst();        
				path = cursor.getString(column_index);
			} catch (SecurityException e) { 
			} catch (IllegalArgumentException e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return path;    
	}

	
	
}
