/*
 * Blanks the title, text and url of any share aimed at the platform named Facebook, logging the
 * share data before and after the change. onShare1 walks a map keyed by Platform when several
 * platforms are shared at once, while onShare2 handles one parameter map that names its platform
 * under the "platform" key.
 */
package com.lanveria.share;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.BeforeShareCustomizeCallback;

import java.util.HashMap;
import java.util.Map;

public class BeforeShareCustomize implements
		BeforeShareCustomizeCallback {

	@Override
	public void onShare1(HashMap<Platform, HashMap<String, Object>> shareData) {
		Log.e("onShare1before", shareData.toString());
		// 包含多个平台时
		for(Map.Entry<Platform, HashMap<String, Object>> ent: shareData.entrySet()) {
			Platform plat = ent.getKey();
			HashMap<String, Object> shareParamsMap = ent.getValue();
			String name = plat.getName();
			
			if("Facebook".equals(name)){
				// 清空facebook的分享内容
				shareParamsMap.put("title", "");
				shareParamsMap.put("text", "");
				shareParamsMap.put("url",   "");
				
			}
		}
		Log.e("onShare1after", shareData.toString());
	}

	@Override
	public void onShare2(HashMap<String, Object> shareParamsMap) {
		Log.e("onShare2Before", shareParamsMap.toString());
		if(shareParamsMap.containsKey("platform")){
			// The value may be of any type, and String.valueOf turns a null value into "null",
			// which matches no platform name.
			String name =String.valueOf(shareParamsMap.get("platform"));
			if("Facebook".equals(name)){
				// 清空facebook的分享内容
				shareParamsMap.put("title", "");
				shareParamsMap.put("text", "");
				shareParamsMap.put("url",   "");
				
			}
		}
		Log.e("onShare2after", shareParamsMap.toString());
	}
}
