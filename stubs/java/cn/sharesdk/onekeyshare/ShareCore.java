package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Stand-in for onekeyshare's ShareCore: which platforms can be authorized (signed in through the
 * web); the WeChat ones only share through their client app.
 */
public class ShareCore {
	public static boolean canAuthorize(Context context, String platform) {
		return !"Wechat".equals(platform) && !"WechatMoments".equals(platform);
	}
}
