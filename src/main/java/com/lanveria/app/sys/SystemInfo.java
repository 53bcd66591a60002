/*
 * Collects device, build, package and network details and hands them on in two ways: as JSON
 * strings built from TreeMaps through JsonUtil, or by writing single values into native
 * dictionaries through AppActivity.dict_set_string and dict_set_int. The ForLua methods return
 * nothing, so a caller reads the dictionary after the call. Both paths reuse the same low-level
 * getters for device ID, MAC, version, Android ID and directories. getInternalUpdatePath caches a
 * private update directory in a static field after creating it and running chmod on it.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.enginesh.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.TreeMap;

public class SystemInfo {

	public static String LOG_TAG = "SystemInfo";
	
	public static int versionCode = 0;
	public static String versionName="";
	

	/**
	 * Copies Game's version fields, not the package values from getVersionCode and getVersionName,
	 * into the "Version_sync" dictionary; the int code is stored as text.
	 */
	public void setVersion() {
		AppActivity.dict_set_string("Version_sync", "versionCode",
				Game.versionCode + "");
		AppActivity.dict_set_string("Version_sync", "versionName", Game.versionName);
	}

	// 更新版本
	public void updateVersion(String apkAddr) {
	    // Opens the address with ACTION_VIEW; NEW_TASK lets the target start in its own task, and
	    // the activity is finished right after the intent is sent.
	    Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(apkAddr));        
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		AppActivity.mActivity.startActivity(i);    
		AppActivity.mActivity.finish();	
	}

	/**
	 * Returns "" when the telephony service is unavailable; otherwise it returns whatever
	 * getDeviceId gives, which may be null.
	 */
	public static String onGetDeviceId(Activity act) {
		String deviceId = "";

		TelephonyManager tm = (TelephonyManager) act.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			deviceId = tm.getDeviceId();

		return deviceId;
	}

	/**
	 * The boolean is not read; it only selects this overload, which wraps the ID as a one-key JSON
	 * object under "deviceId".
	 */
	public static String onGetDeviceId(Activity act, boolean isJosn) {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("deviceId", onGetDeviceId(act));
		JsonUtil jsonUtil = new JsonUtil(params);
		return jsonUtil.toString();
	}

	/**
	 * The act argument is not used; the Wi-Fi service comes from Game.mActivity's application. The
	 * result is "" when the service or connection info is missing, and otherwise whatever
	 * getMacAddress returns.
	 */
	public static String onGetMachineId(Activity act) {
		String machineId = "";

		WifiManager wifi = (WifiManager) Game.mActivity.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			if (wifiinfo != null)
				machineId = wifiinfo.getMacAddress();
		}
		return machineId;
	}

	public static String onGetMachineId(Activity act, boolean isJosn) {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("machineId", onGetMachineId(act));
		JsonUtil jsonUtil = new JsonUtil(params);
		return jsonUtil.toString();
	}

	/**
	 * The TreeMap sorts keys alphabetically, so the JSON key order is fixed. Each nullable getter
	 * is called twice, once to test and once for the value, so a null becomes "". The SIM and
	 * network values are stored as returned, with no null check.
	 */
	public static String LocalInfo(Activity act) {
		// get mobile model
		String phoneModel = android.os.Build.MODEL;

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("OsVersion", android.os.Build.VERSION.RELEASE);
		params.put("phoneModel", phoneModel == null ? "" : phoneModel);
		params.put("version", getVersionName(act) == null ? ""
				: getVersionName(act));
		params.put("deviceId", onGetDeviceId(act) == null ? ""
				: onGetDeviceId(act));
		params.put("machineId", onGetMachineId(act) == null ? ""
				: onGetMachineId(act));
		params.put("androidid", getAndroidId(act) == null ? ""
				: getAndroidId(act));
		// phoneNum is always sent as an empty string.
		params.put("phoneNum", "");
		params.put("phoneCardType", SimUtil.getSimType());
		params.put("imsi", SimUtil.getImsi());
		params.put("imei", SimUtil.getImei());
		params.put("iccid", SimUtil.getIccid());
		params.put("networkType", NetworkUtil.getNetworkType(act));
		// Both version fields get an "Android " prefix, e.g. release "9" becomes "Android 9"; SDK
		// is the API level in string form.
		params.put("releaseVersion", "Android " + android.os.Build.VERSION.RELEASE);
		params.put("sdkVersion", "Android " + android.os.Build.VERSION.SDK);
		params.put("simOperatorName", SimUtil.getSimOperatorName());
		
		JsonUtil jsonUtil = new JsonUtil(params);
		return jsonUtil.toString();
	}

	/**
	 * Returns "" only when the package lookup fails; a successful lookup returns pi.versionName as
	 * is.
	 */
	public static String getVersionName(Activity act) {
		PackageManager pm = act.getPackageManager();
		String versionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return versionName;
		}
		return versionName;
	}

	public static String getSetupDir(Activity act) {
		Context context = act.getApplicationContext();
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * -1 marks a failed package lookup, so it can be told apart from a real version code.
	 */
	public static int getVersionCode(Activity act) {
		PackageManager pm = act.getPackageManager();
		int versionCode = -1;
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		}
		return versionCode;
	}

	public static String getAndroidId(Context act) {

		return Settings.Secure.getString(act.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}
    /**
     * Name of the dictionary that every ForLua method writes into; the keys below are its entries.
     */
    private static final String DICT_NAME="TerminalInfoTable";
	private static final String  DICT_KEY_PHONE_MODEL="phone_model";
	private static final String DICT_KEY_DEVICE_ID="device_id";
	private static final String DICT_KEY_SDK_VERSION="sdk_version";
	private static final String DICT_KEY_APP_VERSION_NAME="app_version_name";
	private static final String DICT_KEY_APP_VERSION_CODE="app_version_code";
	private static final String DICT_KEY_MANUFACTURER="manufacturer";
	private static final String DICT_KEY_BUILD_ID="build_id";
	private static final String DICT_KEY_BUILD_BRAND="build_brand";
	private static final String DICT_KEY_SETUP_DIR="setup_dir";
	private static final String DICT_KEY_MAC="mac";
	private static final String DICT_KEY_NETWORK_TYPE="network_type";
	private static final String DICT_KEY_SDCARD_STATE="sdcard_state";
	private static final String DICT_KEY_INTERNAL_UPDATE_PATH="internal_update_path";
	private static final String DICT_KEY_BLUETOOTH_APP="bluetooth_app";
    
	/**
	 * Writes nine entries into TerminalInfoTable. Values are passed as obtained, with no
	 * null-to-"" conversion as in LocalInfo; the version code becomes text, e.g. 12 becomes "12".
	 */
	public static void initLocalInfoForLua(Activity act) {
		
		String phoneModel = android.os.Build.MODEL;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PHONE_MODEL, phoneModel);
		
		String deviceId= onGetDeviceId(act);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DEVICE_ID, deviceId);
		
		String sdkVersion= android.os.Build.VERSION.SDK;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_SDK_VERSION, sdkVersion);
		
		String appVersionName= getVersionName(act);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_NAME, appVersionName);
		
		String appVersionCode= getVersionCode(act)+"";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_CODE, appVersionCode);
		
		String manufacturer= android.os.Build.MANUFACTURER;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MANUFACTURER, manufacturer);
		
		String buildId= android.os.Build.ID;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_ID, buildId);
		
		String buildBrand= android.os.Build.BRAND;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_BRAND, buildBrand);
		
		String setupDir = getSetupDir(act);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_SETUP_DIR, setupDir);		
	}
	
	public static void getLocalMacAddressForLua(Activity act) {
		
		// getLocalMacAddress turns every missing step into "", so this entry is a string, possibly
		// empty.
		String mac = getLocalMacAddress(act);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MAC, mac);		
	}

	
	public static void getNetWorkTypeForLua(Activity act) {

		// Concatenating with "" stores the string form of whatever getNetworkType returns.
		String networkType = NetworkUtil.getNetworkType(act)+"";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_NETWORK_TYPE, networkType);

	}

	/**
	 * Any state other than the two mounted states, such as shared or unmountable, falls through to
	 * 0.
	 */
	public static void getSDCardStateForLua() {
		String SDCardState = getExternalStorageState();
		int state = 0;//不存在或被移除
		if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			state = 1;//可读写
		} else if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			state = 2;//只读
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, state);
	}

	public static void getInternalUpdatePathForLua(Context context) {

		String internalUpdatePath = getInternalUpdatePath(context);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, internalUpdatePath);

	}	

	public static void isAndroidBluetoothAppExistForLua(Context context) {

		boolean isExist=BluetoothHelper.isAndroidBluetoothAppExist(context);
		// The boolean is stored as an int, 1 for true and 0 for false.
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_BLUETOOTH_APP, isExist?1:0);

	}	
	
	/**
	 * Uses act's own Wi-Fi service and returns "" when the service, the connection info or the
	 * address is missing, so the result is a String in every case.
	 */
	public static String getLocalMacAddress(Activity act) {
		String macAddress = "";
		String result = "";

		WifiManager wifiManager = (WifiManager) act
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
				if (macAddress != null) {
					result = macAddress;
				}
			} else {
				result = "";
			}
		} else {
			result = "";
		}

		return result;
	}

	public static String getExternalStorageState() {
		return android.os.Environment.getExternalStorageState();
	}

	/**
	 * Cache for the update directory path, null until the first getInternalUpdatePath call.
	 */
	private static String internalUpdatePath = null;

	/**
	 * Only the first call, or a call after the cache is empty, builds the path. Later calls return
	 * the cached string without checking that the directory still exists.
	 */
	public static String getInternalUpdatePath(Context context) {
		if (TextUtils.isEmpty(internalUpdatePath)) {
			// getDir creates the directory when it is absent; the exists check then only matters
			// if it was removed in between.
			File dir = context.getDir("apkUpdate", Context.MODE_PRIVATE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 将该文件夹的权限修改为755，其他程序只可读取和进入，不可写入
			chmod("755", dir.getAbsolutePath());
			internalUpdatePath = dir.getAbsolutePath();
			// A trailing separator lets callers append a file name directly, e.g.
			// ".../app_apkUpdate/" + "x.apk".
			if (!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}
		}
		return internalUpdatePath;
	}

	/**
	 * Waits for the process and then releases it. Any exception is dropped, so the caller gets no
	 * result.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			// Blocks the calling thread until the chmod process exits.
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
		}
	}

}
