/*
 * Drives one static pick, crop and upload flow at a time; every field is static, so starting a new
 * flow overwrites the previous one's settings. startPickImage reads options from the bundle's JSON
 * and launches the camera (7003) or the gallery (7001). onActivityResult sends those results into
 * continueCameraFlow or continueGalaryFlow. These decode the image and open a full-screen
 * CropImageView dialog. Its OK button writes the crop as PNG to imagePath + imageName and feeds a
 * 7004 result back into onActivityResult. That result calls UploadHeadImage with the
 * "UploadHeadImage" event.
 */
package com.lanveria.app.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.image.crop.CropImageView;
import com.lanveria.enginesh.Game;
import com.lanveria.util.ToolKit;
import com.chunlei.apshid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照或从相册取图并裁剪
 */
public class UploadImageHelper {
	/**
	 * Event name handed to UploadHeadImage by saveAndCallback.
	 */
	public static final String LUA_EVENT="UploadHeadImage";
	//选择
	public static final int PHOTO_PICKED_WITH_DATA = 7001;
	public static final int HEAD_PICKED_WITH_DATA = 7002;
	// 照相
	public static final int CAMERA_PICKED_WITH_DATA = 7003;
	// 裁剪
	public static final int CROP_IMAGE_REQUEST_CODE = 7004;
		
	/**
	 * Recycled and cleared by the crop dialog's dismiss listener.
	 */
	public static Bitmap tmp = null;
	
	/**
	 * All five are set by startPickImage. imagePath is joined directly with imageName, so it needs
	 * a trailing separator.
	 */
	private static String useCamera = "1"; // "1"-使用相机, "0"-使用相册
	private static String url = ""; // 要上传的url地址
	private static String mid = ""; // 用户id
	private static String imagePath = ""; // 要上传的图片保存在SD卡中的位置
	private static String imageName = ""; //图像名称 (不含路径)
	private static String sid = "";	//用户登录时的号码令牌		
	
	/**
	 * 从相册中选择
	 */    
	public static void doPickPhotoFromGallery() {
		// The storage check applies to the gallery path only.
		if(!SDTools.isExternalStorageWriteable()){
			Toast.makeText(Game.mActivity, R.string.sdIsExternalStorageWriteable, 2000).show();
			return;
		}
		// No crop extras are sent; cropping happens in this class's own dialog instead.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Game.mActivity.startActivityForResult(Intent.createChooser(intent,Game.mActivity.getString(R.string.photo_select)), PHOTO_PICKED_WITH_DATA);
	}
	
	/**
	 * Each bitmap crop gets a fresh time-based name. With no imagePath, it returns silently and no
	 * dialog opens.
	 */
	private static void cropImage(Bitmap bitmap) {
		if(null == bitmap) 
			return;
        // 使用系统当前日期加以调整作为照片的名称
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        imageName =  dateFormat.format(new Date())+".jpg";
		if(imagePath == null || imagePath.equals("")) 
			return;
		
		//显示裁剪对话框
		showCropDlg(bitmap);
	}
	
	private static void showCropDlg(Bitmap bmp) {
		View cropSceneView = LayoutInflater.from(Game.mActivity).inflate(R.layout.crop_image, null);
		final Dialog mCropImageDialog = new Dialog(Game.mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);    // 全屏的
		mCropImageDialog.setContentView(cropSceneView);
		final CropImageView mCropImageView = (CropImageView) cropSceneView.findViewById(R.id.cropImg);
		Button mBackBtn = (Button) cropSceneView.findViewById(R.id.btnBack);
		Button mOKBtn = (Button) cropSceneView.findViewById(R.id.btnOK);
		
		// Reports a cancelled crop. onActivityResult acts on 7004 only for RESULT_OK, so nothing
		// is uploaded.
		View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("onRequestCode", CROP_IMAGE_REQUEST_CODE);
				data.putExtra("onResultCode", Activity.RESULT_CANCELED);
				onActivityResult(CROP_IMAGE_REQUEST_CODE, Activity.RESULT_CANCELED, data);
				mCropImageDialog.dismiss();
			}
		};
		
		View.OnClickListener onOKBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//裁剪图片
				Bitmap bm = mCropImageView.getCropImage();
				if (bm != null)
					Log.e("CropImage:", "width == " + bm.getWidth() + ", height == " + bm.getHeight());
				//保存图片
				if(writeImage(bm, imagePath + imageName, 100)){
					Log.e("CropImage:", "图片保存成功!");
					bm.recycle();
					mCropImageDialog.dismiss();
					// On success the dialog is dismissed before the callback; on failure the
					// callback runs first.
					Intent data = new Intent();
					data.putExtra("onRequestCode", CROP_IMAGE_REQUEST_CODE);
					data.putExtra("onResultCode", Activity.RESULT_OK);
					onActivityResult(CROP_IMAGE_REQUEST_CODE, Activity.RESULT_OK, data);
				} else {
					Log.e("CropImage:", "无法保存图片!");
					Intent data = new Intent();
					data.putExtra("onRequestCode", CROP_IMAGE_REQUEST_CODE);
					data.putExtra("onResultCode", Activity.RESULT_CANCELED);
					onActivityResult(CROP_IMAGE_REQUEST_CODE, Activity.RESULT_CANCELED, data);
					if(bm != null && !bm.isRecycled())
						bm.recycle();
					mCropImageDialog.dismiss();
				}
			}
		};
		
		mBackBtn.setOnClickListener(onBackBtnClickListener);
		mOKBtn.setOnClickListener(onOKBtnClickListener);
		if (bmp != null) {
			mCropImageView.setBitmap(bmp, 100, 100);
		}else{
			// Both cropImage overloads check for null before calling, so this branch is not
			// reached from them.
			throw new IllegalArgumentException("No bitmap or No path argument");
		}
		mCropImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public
			void onDismiss(DialogInterface dialog) {
				if(tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
					tmp = null;
				}
			}
		});
		
		mCropImageDialog.show();
	}
	
	/**
	 * Decodes a file under a 320x480 box and opens the crop dialog. An existing imageName is kept,
	 * so the crop output overwrites the camera's own file.
	 */
	private static void cropImage(String path) {
		if(path == null || path.equals("")) {
			return;
		}
		File file = new File(path);
		if(!file.exists())
			return;
		
        if(imageName == null || imageName.equals("")) {
	        // 使用系统当前日期加以调整作为照片的名称
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
	        imageName =  dateFormat.format(new Date())+".jpg";
        }
		if(imagePath == null || imagePath.equals("")) 
			return;
		
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds = true;  
			// With inJustDecodeBounds set, this returns null and only fills outWidth and
			// outHeight.
			bmp = BitmapFactory.decodeFile(path, options);    
			options.inJustDecodeBounds = false;  
			int options_w = options.outWidth;
			int options_h = options.outHeight;
			int maxWidth = 320;
			int maxHeight = 480;
			// 按长边计算缩放比
			if(options_w > options_h && options_w > maxWidth) {
				options.inSampleSize=options.outWidth/maxWidth;
			} else if(options_w < options_h && options_h > maxHeight) {
				options.inSampleSize=options.outHeight/maxHeight;
			} else {
				options.inSampleSize=1;
			}
			if(options.inSampleSize<=0){
				options.inSampleSize=1;
			}
			bmp = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {  
			e.printStackTrace();
		}

		// If decoding failed, the flow stops with no message.
		if(bmp != null) {
			showCropDlg(bmp);
		}
	} 
	
	/**
	 * Deletes any old file, creates a new one and compresses the bitmap as PNG. Any exception
	 * yields false.
	 */
	private static boolean writeImage(Bitmap bitmap, String destPath, int quality){
		try{
			deleteImage(destPath);
			if (createImage(destPath)){
				try (FileOutputStream out = new FileOutputStream(destPath)) {
					// Returns true only when compress reports success. try-with-resources closes
					// the stream again, which has no effect after the explicit close.
					if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)){
						out.flush();
						out.close();
						return true;
					}
				}
			}
		}
		catch (IOException ex){
			ex.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns false when the file is absent, when deletion fails or when an exception is thrown.
	 */
	private static boolean deleteImage(String filePath){
		try {
			File file = new File(filePath);
			if (file.exists()){
				return file.delete();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true when the file already exists. Returns createNewFile's result when it does not.
	 * After an IOException it still returns true, leaving writeImage's stream to fail and be
	 * caught there.
	 */
	private static boolean createImage(String filePath){
		try {
			File file = new File(filePath);
			if (!file.exists()){
				if (!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				return file.createNewFile();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	public static void continueGalaryFlow(Intent data) {
		boolean valid = false;
		// A URI takes precedence over the "data" thumbnail. valid only records that its file was
		// found, not that the dialog opened.
		if(data != null) {
			Uri uri = data.getData();
	        // 绝对路径
	        if (uri != null) {
	            // ToolKit turns the URI into an absolute path; cropImage returns without acting on
	            // null or missing files.
	            final String path = ToolKit.getImageAbsolutePath(Game.mActivity, uri);
	    		cropImage(path);
	            valid = path != null && new File(path).exists();
	        }
			
			if(!valid) {
				Bundle extras = data.getExtras();
				if(extras != null) {
					// 直接获取缩略图
					Bitmap rtnBmp = (Bitmap) extras.get("data");
					if(null != rtnBmp) {
						cropImage(rtnBmp);
						valid = true;
					}
				}
			}
		} 

		if(!valid) {
			Toast.makeText(Game.mActivity, Game.mActivity.getString(R.string.photo_get_fail), Toast.LENGTH_SHORT).show();
			Log.e("", "无法跳转到剪裁图片");
		}
	}
	
	/**
	 * The thumbnail in "data" is preferred. Otherwise, all three fallbacks crop the full file the
	 * camera wrote to imagePath + imageName.
	 */
	public static void continueCameraFlow(Intent data) {
		if(data != null) {
			Bundle extras = data.getExtras();
			if(extras != null) {
				// 直接获取缩略图
				Bitmap rtnBmp = (Bitmap) extras.get("data");
				if(null != rtnBmp) {
					cropImage(rtnBmp);
				} else {
					if (!imageName.equals("") && !imagePath.equals("")) {
						cropImage(imagePath + imageName);		//拍得包含全路径
					}
				}
			} else if (!imageName.equals("") && !imagePath.equals("")) {
				cropImage(imagePath + imageName);		//拍得包含全路径
			}
		} else {
			if (!imageName.equals("") && !imagePath.equals("")) {
				cropImage(imagePath + imageName);		//拍得包含全路径
			}
		}
	}
	
	public static void saveAndCallback() {
		String fullPath = imagePath + imageName;
		// No bitmap is passed. The upload reads the PNG just written, with sid as the token.
		UploadHeadImage.uploadPhoto((Game)Game.mActivity, null, fullPath, mid, sid, LUA_EVENT, imageName,url);
	}
	
	//处理各种返回结果
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:	//相册
				if (resultCode == Activity.RESULT_OK) {
					continueGalaryFlow(data);
				}
				break;
			case CAMERA_PICKED_WITH_DATA:	//相机
				if (resultCode == Activity.RESULT_OK) {
					continueCameraFlow(data);
				}
				break;
			case CROP_IMAGE_REQUEST_CODE:	//裁剪成功后上传
				if (resultCode == Activity.RESULT_OK) {
					saveAndCallback();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 直接进入相机拍照
	 */
	private static void doPickPhotoFromCamera() { 
		try {
			// 使用系统当前日期加以调整作为照片的名称
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			// This name is also the crop output, because cropImage(String) keeps a non-empty
			// imageName.
			imageName =  dateFormat.format(new Date())+".jpg";
			File file = new File(imagePath);
			file.mkdirs();
			Intent intent = getTakePickIntent(new File(file, imageName));
			Game.mActivity.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);	
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Game.mActivity, Game.mActivity.getString(R.string.photo_storage_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 封装调用相机相关的属性参数
	 */
	private static Intent getTakePickIntent(File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only EXTRA_OUTPUT is set, without SaveHeadImage's vendor extras.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return intent;
	}
	
	public static void startPickImage(Activity activity, Bundle bundleSaveHeadImage) {
		String jsonstr = bundleSaveHeadImage.getString("data");
		if(jsonstr == "")
			return;
		try {
			// optString returns "" for missing keys, so every field is reset on each call rather
			// than keeping old values. A parse error launches nothing.
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject != null) {
				useCamera = jsonObject.optString("useCamera");	//是否使用相机, 是-"1",  否-"0"
				url = jsonObject.optString("url");	//定制的url
				mid = jsonObject.optString("mid");	//用户id
				imagePath = jsonObject.optString("imagePath");	//要上传的图片保存在SD卡中的位置
				sid = jsonObject.optString("sid");	//用户登录时的session.
				// An empty value selects the camera.
				if(useCamera == null || useCamera.equals(""))
					useCamera = "1";
				// Any value other than "1" selects the gallery.
				if (useCamera.equals("1")) {
					doPickPhotoFromCamera();
				} else {
					doPickPhotoFromGallery();
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}
	
	
}
