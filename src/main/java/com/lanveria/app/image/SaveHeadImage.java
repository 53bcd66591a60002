/*
 * Collects a head image from the camera or gallery, stores it under a caller-supplied directory
 * and passes it on for upload. The JSON entry methods fill url, mid and imagePath. They then start
 * either a camera capture (1003) or a gallery pick with crop extras (1002). The constructor stores
 * the instance in activity.saveHeadImage. After a capture, doCropPhoto sends the saved file to the
 * crop action under 1002. onSaveBitmap then writes the returned bitmap or URI image, records its
 * name in preferences and calls UploadHeadImage. A failed crop start or a failed save sends
 * luaEvent a null payload on the Lua thread.
 */
package com.lanveria.app.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.chunlei.apshid.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a camera or gallery pick, saves the returned bitmap and hands it to UploadHeadImage. On
 * failure the Lua event named by luaEvent gets a null payload.
 */
public class SaveHeadImage {
	/**
	 * Hosts toasts, string lookups, result launches and Lua-thread dispatch; it stays null when
	 * the no-argument constructor is used.
	 */
	private Game activity;
	// 拍照保存的文件
	private File mCurrentPhotoFile;      
	public static final int PHOTO_PICKED_WITH_DATA = 1001;

	// 用户选择从系统图册中选择，返回头像图像数据
	public static final int HEAD_PICKED_WITH_DATA = 1002;
	/**
	 * Request code of the camera capture. Gallery picks and crops both return under 1002, so
	 * onSaveBitmap sees both kinds of result.
	 */
	public static final int CAMERA_PICKED_WITH_DATA = 1003;
	
	/**
	 * Target long edge for URI decoding. For example, 4000x3000 gives 4000 / 384 = 10, the decoder
	 * uses the power of two below it (8), and the result is 500x375.
	 */
	private static final int MAXSIZE = 384;
	// 图像文件名
	private String imageName = "headIcon03";
	/**
	 * url, mid and imagePath come from the caller's JSON. onSaveBitmap appends the file name
	 * straight onto imagePath, so imagePath is expected to end with a separator.
	 */
	private String url = "";
	private String mid = "";
	private String token = "";
	private String imagePath = "";	

	private String luaEvent;
	/**
	 * Static, so it is shared by every instance; onSaveBitmap resets it before each save.
	 */
	private static boolean savesucess =false; 

	
	public SaveHeadImage(){
		
	}
	
	public SaveHeadImage(Game activity,String luaEvent){
		this.activity = activity;
		this.luaEvent=luaEvent;
		// Makes this instance reachable from the Game after the picker or camera returns.
		activity.saveHeadImage = this;
	}
	
	/**
	 * 调用相机
	 */
	public void doPickPhotoAction(String json){		
		// 目前暂不添加相机坏掉的判断
		if(!SDTools.isExternalStorageWriteable()){
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable,Toast.LENGTH_SHORT).show();
			return;
		}
		// getString throws on the first missing key and the exception is swallowed. Fields read
		// before that key get new values and later ones keep their old values. For example, a
		// missing "mid" updates url but leaves mid and imagePath from the previous call.
		try {
			JSONObject jsonResult = new JSONObject(json);
			url = jsonResult.getString("url");
			mid= jsonResult.getString("mid");
			imagePath= jsonResult.getString("imagePath");
		} catch (JSONException e) {
		}
		
		// imagePath is used as the directory the camera writes into.
		doTakePhoto();
	}
	
	
	/**
	 * 从相册中选择
	 */    
	public void doPickPhotoFromGallery(String json){
		try {
			JSONObject jsonResult = new JSONObject(json);
			url = jsonResult.getString("url");
			mid= jsonResult.getString("mid");
			imagePath= jsonResult.getString("imagePath");
		} catch (JSONException e) {
		}
		// The crop, aspect and size extras ask for a 300x300 square returned as a bitmap in
		// "data". Only picker apps that read these extras apply them.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// Uses the same request code as the crop step, so onSaveBitmap handles either result.
		activity.startActivityForResult(Intent.createChooser(intent,activity.getString(R.string.photo_select)), HEAD_PICKED_WITH_DATA);
	}
	
	/**
	 * 直接进入相机拍照
	 */
	public void doTakePhoto() { 
		try {
			// 使用系统当前日期加以调整作为照片的名称
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			// Twelve digits plus ".jpg"; two captures within the same second get the same name.
			imageName =  dateFormat.format(new Date())+".jpg";
			File file = new File(imagePath);
			file.mkdirs();
			// Kept so doCropPhoto can find the capture later. doTakePhoto must therefore run
			// before doCropPhoto.
			mCurrentPhotoFile = new File(file, imageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// Started on AppActivity.mActivity rather than activity, so that activity receives the
			// result.
			AppActivity.mActivity.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AppActivity.mActivity, activity.getString(R.string.photo_storage_fail),Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 封装调用相机相关的属性参数
	 */
	public static Intent getTakePickIntent(File output){
		// EXTRA_OUTPUT makes the camera write the full image to the given file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		//action is capture
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", true);
        intent.putExtra("showActionIcons", false);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return intent;
	}
	public void doCropPhoto(Intent data) {
		try {
			// The data argument is not read; the crop source is always the file the camera was
			// told to write. Any exception here reports the failure to Lua, as a failed save does.
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			activity.startActivityForResult(intent, HEAD_PICKED_WITH_DATA);
		} catch (Exception e) {
			// The null event is posted to the Lua thread rather than sent from the UI thread.
			activity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent(luaEvent, null);
				}
			});
		}
	}
	
	public static Intent getCropImageIntent(Uri photoUri) {
        // This crop action is not part of the public SDK. If no app handles it,
        // startActivityForResult throws and doCropPhoto reports the failure.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data asks for the cropped bitmap in the "data" extra, which onSaveBitmap reads
        // first.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return intent;
	}
	
	public void onSaveBitmap(Intent data){
		
		// A null result only shows a toast; Lua receives no event in this case.
		if(data==null){
			Toast.makeText(Game.mActivity, R.string.cannot_get_data, Toast.LENGTH_LONG).show();
			return;
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			// Stored without an extension; the recorded path and the upload name add ".png".
			imageName =  dateFormat.format(new Date());
			savesucess = false;
			Bitmap photo = data.getParcelableExtra("data");
			
			if(photo!=null){

				savesucess= SDTools.saveBitmap(activity, imagePath, imageName, photo);
				// After recycling, photo is null in both branches by the time of the upload call,
				// so UploadHeadImage receives the path and not the pixels.
				photo.recycle();
				photo = null;
			}else{
				Uri uri = data.getData();
				if(uri != null) {
					String path = getPath(uri);		
					if(path == null) {
					
							savesucess=false;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Two-pass decode: the first pass fills only outWidth and outHeight, and the
					// second decodes pixels using the computed sample size.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// An image whose long edge is under 384 gives 0, which the decoder treats as
					// 1, so it is decoded at full size.
					options.inSampleSize = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / MAXSIZE;           
					options.inJustDecodeBounds = false;
					photo = BitmapFactory.decodeFile(path, options);
					
					if(photo!=null){
						savesucess= SDTools.saveBitmap(activity, imagePath, imageName, photo);
						photo.recycle();
						photo = null;
					}
				}
			}	
		
		if (savesucess)
		{
			//存在，进行上传头像操作
			SharedPreferencesTools.deleteLastestImageNames(activity);
			// The previous name list is cleared first, so only this image's path remains recorded.
			SharedPreferencesTools.saveLastestImageName2Local(activity, imagePath+imageName+".png");
			String fullPath = imagePath+imageName+".png";
			UploadHeadImage.uploadPhoto(activity,photo, fullPath, mid, token, luaEvent,imageName+".png",url);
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
	}

	private String getPath(Uri uri) {
		String path = null;        
		if(uri!=null) { 
			Cursor cursor = null;
			try {
				String[] projection = new String[] {MediaStore.Images.Media.DATA}; 
				cursor = activity.managedQuery(uri, projection, null, null, null);  
				if(cursor == null) {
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
				// Closed in finally, so the cursor is released on both the success and exception
				// paths.
				if (cursor != null)
					cursor.close();
			}
		}
		return path;    
	}		
	
}
