package com.lanveria.boyaaad.network.request;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务器地址和上报数据
 */
public class RequestConfig {
	/** 广告服务器根地址（初始化接口），系统属性 ad.server.base 优先 */
	public static String SERVER_BASE = Config.SERVER_SWITCH;
	/** 广告列表地址，来自初始化应答的 server_path */
	public static String NORMAL_IP;
	/** report_mode 为 imei 时的上报地址 */
	public static String ACTIVE_IP;
	/** 其他 report_mode 的上报地址 */
	public static String PIECE_URL_AFTER;

	/**
	 * 上报数据：每条广告的组、活动、广告集和名称（JSON 数组）
	 */
	public static String getReportData(List<AdEntity> list) {
		JSONArray array = new JSONArray();
		try {
			for (AdEntity ad : list) {
				JSONObject item = new JSONObject();
				item.put("adgroup_id", ad.getAdgroup_id());
				item.put("adcampaign_id", ad.getAdcampaign_id());
				item.put("adset_id", ad.getAdset());
				item.put("name", ad.getName());
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
