/*
 * Turns server JSON replies into entities and shared settings. It handles two reply shapes.
 * Envelope replies carry STAT, TEXT and a payload key (AD, DATA or CONFIG) and are accepted only
 * when STAT equals SUCCESS_CODE. Flat replies are accepted when paserError finds no readable error
 * object. Results are either returned or written into shared state: the AdDataManagement
 * singleton, SharePerenceUtil preferences and RequestConfig.SERVER_BASE. Every JSONException is
 * printed and swallowed, so callers see null, an empty or partial list, false, or no update
 * instead of an exception.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ErrorEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.dao.AdInfo;
import com.lanveria.boyaaad.dao.AppInfo;
import com.lanveria.boyaaad.network.request.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

	public static final int SUCCESS_CODE = 2001;//返回成功

	/**
	 * 解析指定Ad/activeMessage
	 * 
	 * @param jsonResult
	 */
	public static AdInfo parseAdInfo(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			// STAT, TEXT and AD must all be present even though TEXT is discarded. Any of them
			// missing throws and the method returns null.
			int resultCode = jsonObject.getInt("STAT");
			jsonObject.getString("TEXT");
			String resultAd = jsonObject.getString("AD");
			// For STAT 2001 the AD value is read as text and parsed again as an object. Any other
			// code returns null.
			if (resultCode == SUCCESS_CODE) {
				AdInfo info = new AdInfo();
				JSONObject adJsonObject = new JSONObject(resultAd);
				// Every field is required: one missing key, or a non-integer type or operate,
				// discards the whole ad and returns null.
				info.setId(adJsonObject.getString("id"));
				info.setTitle(adJsonObject.getString("title"));
				info.setImgurl(adJsonObject.getString("imgurl"));
				info.setImgsize(adJsonObject.getString("imgsize"));
				info.setCallback(adJsonObject.getString("callback"));
				info.setDownloadUrl(adJsonObject.getString("download_url"));
				info.setType(adJsonObject.getInt("type"));
				info.setOperate(adJsonObject.getInt("operate"));
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取应用的的全局的信息
	 * 
	 * @param jsonResult
	 */
	public static List<AppInfo> parseAppListInfo(String jsonResult) {
		// The list is created before parsing, so the result is never null. A bad element partway
		// through returns only the items added before it.
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			int resultCode = jsonObject.getInt("STAT");
			jsonObject.getString("TEXT");
			String resultData = jsonObject.getString("DATA");
			if (resultCode == SUCCESS_CODE) {
				JSONObject jsonData = new JSONObject(resultData);
				String jsonList = jsonData.getString("list");
				// The paging key is not used but must exist, or nothing is parsed.
				jsonData.getString("paging");
				JSONArray array = new JSONArray(jsonList);
				for (int i = 0; i < array.length(); i++) {
					AppInfo appinfo = new AppInfo();
					JSONObject jsonObjectOne = array.getJSONObject(i);
					appinfo.setId(jsonObjectOne.getString("id"));
					appinfo.setAppMes(jsonObjectOne.getString("description"));
					appinfo.setAppUrl(jsonObjectOne.getString("download_url"));
					appinfo.setName(jsonObjectOne.getString("title"));
					appinfo.setImgurl(jsonObjectOne.getString("imgurl"));
					appinfo.setCallbackUrl(jsonObjectOne.getString("callback"));
					appinfo.setDownloadNum(jsonObjectOne.getInt("download_num"));
					appInfos.add(appinfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfos;
	}

	/**
	 * 获取广告的开关
	 * 
	 * @param context
	 * @param jsonResult
	 */
	public static boolean parseAdSwitchInfo(Context context, String jsonResult) {
		// Returns true only for a success reply whose status is 1. Non-success codes and parse
		// failures return false and leave the saved preferences unchanged.
		boolean isSwitch = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			int resultCode = jsonObject.getInt("STAT");
			jsonObject.getString("TEXT");
			String resultConfig = jsonObject.getString("CONFIG");
			if (resultCode == SUCCESS_CODE) {
				JSONObject adJsonObject = new JSONObject(resultConfig);
				int status = adJsonObject.getInt("status");
				// The server root is replaced before ad_switch is read. If ad_switch is missing,
				// SERVER_BASE has already changed but neither preference is saved.
				RequestConfig.SERVER_BASE = adJsonObject.getString("ser_root");
				int ad_switch = adJsonObject.getInt("ad_switch");
				// A status of 1 turns the ad switch on and an ad_switch of 1 turns the app list
				// on; any other value turns it off.
				isSwitch = status == 1;
				boolean isAppListSwitch = ad_switch == 1;
				SharePerenceUtil.saveSwitchState(context, isSwitch);
				SharePerenceUtil.saveSwitchAppListState(context,
						isAppListSwitch);
			}
		} catch (JSONException e) {
			isSwitch = false;
		}
		return isSwitch;
	}

	/**
	 * 广告的初始化
	 * 
	 * @param jsonResult
	 */
	public static void parseAdInitialization(String jsonResult) {
		// The reply is read as one flat object. The entity reaches AdDataManagement only after
		// every field, including the whole ad_types array, parsed without error.
		boolean isSuccess = checkRequesState(jsonResult);
		if (isSuccess) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				InitEntity entity = new InitEntity();
				entity.setApp_id(jsonObject.getLong("app_id"));
				entity.setPackage_name(jsonObject.getString("package_name"));
				entity.setStatus(jsonObject.getInt("status"));
				entity.setAd_status(jsonObject.getInt("ad_status"));
				entity.setReport_mode(jsonObject.getString("report_mode"));
				entity.setServer_name(jsonObject.getString("server_name"));
				entity.setServer_path(jsonObject.getString("server_path"));
				entity.setImage_cache_time(jsonObject
						.getLong("image_cache_time"));
				entity.setReport_domain(jsonObject.getString("report_domain"));
				JSONArray array = jsonObject.getJSONArray("ad_types");
				// The ad_types array is copied element by element into a String array of the same
				// length.
				String[] adTypes = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					adTypes[i] = array.getString(i);
				}
				entity.setAd_types(adTypes);
				AdDataManagement.getInstance().setInitEntity(entity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取全部广告数据
	 * @param jsonResult
	 */
	public static void parseAllAdData(String jsonResult) {
		// This reply is a top-level array. The success check passes because paserError cannot read
		// an array as an object and returns null.
		boolean isSuccess = checkRequesState(jsonResult);
		if (isSuccess) {
			try {
				JSONArray jsonArray = new JSONArray(jsonResult);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
					// Type 1 carries an items array that becomes the app wall list, and type 2 is
					// a single ad stored as the cached ad. Any other ad_type is skipped.
					int type = jsonObjectChild.getInt("ad_type");
					if (type == 1) {
						JSONArray jsonadListArray = jsonObjectChild
								.getJSONArray("items");
						List<AdEntity> appWallLIst = new ArrayList<AdEntity>();
						for (int j = 0; j < jsonadListArray.length(); j++) {
							JSONObject adinfoJsonObject = jsonadListArray
									.getJSONObject(j);
							AdEntity adEntity = new AdEntity();
							adEntity.setAdgroup_id(adinfoJsonObject
									.getInt("adgroup_id"));
							adEntity.setName(adinfoJsonObject
									.getString("name"));
							adEntity.setAdcampaign_id(adinfoJsonObject
									.getString("adcampaign_id"));
							adEntity.setAdset(adinfoJsonObject
									.getString("adset_id"));
							adEntity.setTitle(adinfoJsonObject
									.getString("title"));
							adEntity.setDescription(adinfoJsonObject
									.getString("description"));
							adEntity.setPackage_name(adinfoJsonObject
									.getString("package_name"));
							adEntity.setLink_url(adinfoJsonObject
									.getString("link_url"));
							adEntity.setReport_mode(adinfoJsonObject
									.getString("report_mode"));
							JSONObject imageurlJsonObject = adinfoJsonObject
									.getJSONObject("image");
							adEntity.setMdpiImageurl(imageurlJsonObject
									.getString("mdpi"));
							adEntity.setHdpiImageurl(imageurlJsonObject
									.getString("hdpi"));
							adEntity.setLdpiImageurl(imageurlJsonObject
									.getString("ldpi"));
							appWallLIst.add(adEntity);
						}
						// The app wall list is handed over only after all of its items parsed. A
						// failure inside items drops the whole list.
						AdDataManagement.getInstance().setAppWallLIst(
								appWallLIst);
					} else if (type == 2) {
						AdEntity adEntity = new AdEntity();
						adEntity.setAdgroup_id(jsonObjectChild
								.getInt("adgroup_id"));
						adEntity.setName(jsonObjectChild.getString("name"));
						adEntity.setAdcampaign_id(jsonObjectChild
								.getString("adcampaign_id"));
						adEntity.setAdset(jsonObjectChild.getString("adset_id"));
						adEntity.setPackage_name(jsonObjectChild
								.getString("package_name"));
						adEntity.setTitle(jsonObjectChild.getString("title"));
						adEntity.setDescription(jsonObjectChild
								.getString("description"));
						adEntity.setReport_mode(jsonObjectChild
								.getString("report_mode"));
						adEntity.setLink_url(jsonObjectChild
								.getString("link_url"));
						JSONObject imageurlJsonObject = jsonObjectChild
								.getJSONObject("image");
						adEntity.setMdpiImageurl(imageurlJsonObject
								.getString("mdpi"));
						adEntity.setHdpiImageurl(imageurlJsonObject
								.getString("hdpi"));
						adEntity.setLdpiImageurl(imageurlJsonObject
								.getString("ldpi"));
						
						// Elements stored before a later element fails remain in AdDataManagement,
						// because the catch sits outside the loop.
						AdDataManagement.getInstance().setmCacheAD(adEntity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查广告的请求状态
	 * 
	 * @param jsonResult
	 */
	private static boolean checkRequesState(String jsonResult) {
		// Success means only that paserError returned null. That covers no error key, an empty
		// error, a malformed error, and a body that is not a JSON object.
		boolean isSuccess = false;
		ErrorEntity entity = paserError(jsonResult);
		if (entity == null) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 解析错误返回数据
	 * 
	 * @param jsonResult
	 */
	public static ErrorEntity paserError(String jsonResult) {
		// The error value is read as text and parsed again as an object with code, type and
		// message. For example {"error":{"code":1,"type":"t","message":"m"}} yields an entity with
		// code 1.
		ErrorEntity entity = null;
		try {
			JSONObject object = new JSONObject(jsonResult);
			String errorMes = object.getString("error");
			if (errorMes != null) {
				// An empty error string means no error and leaves the entity null.
				if (!errorMes.equals("")) {
					entity = new ErrorEntity();
					JSONObject jsonErrorObject = new JSONObject(errorMes);
					entity.setCode(jsonErrorObject.getInt("code"));
					entity.setType(jsonErrorObject.getString("type"));
					entity.setMessage(jsonErrorObject.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure, including a missing error key, yields null, which callers treat
			// as success.
			entity = null;
		}
		return entity;
	}

	public static boolean parseInstallDada(String json) {
		// True unless the reply contains a complete error object.
		boolean isSuccess = checkRequesState(json);
		return isSuccess;
	}
}
