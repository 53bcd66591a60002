package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stand-in for onekeyshare's BeforeShareCustomizeCallback: lets the app edit the share data before
 * the dialog hands it to a platform: onShare1 with the data of each platform the user chose in the
 * list, onShare2 with the data of a share to one set platform (its name under "platform").
 */
public interface BeforeShareCustomizeCallback {
	void onShare1(HashMap<Platform, HashMap<String, Object>> shareData);

	void onShare2(HashMap<String, Object> shareParamsMap);
}
