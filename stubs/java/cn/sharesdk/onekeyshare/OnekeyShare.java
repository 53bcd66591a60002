package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Stand-in for onekeyshare's OnekeyShare (the one-key share dialog). show() shares to the set
 * platform; with none set, the user picks the first platform (in ShareSDK's order) that has an
 * account given or signed in, and without one closes the dialog unshared. The data passes
 * BeforeShareCustomizeCallback (onShare2 for a set platform, onShare1 for a picked one), then
 * ShareContentCustomizeCallback, then the platform posts it and reports to the callback.
 */
public class OnekeyShare {
	private static final String TAG = "OnekeyShareStandIn";

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private BeforeShareCustomizeCallback beforeCallback;

	/** The stand-in shows no dialog and no notification, so their look is not kept. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/**
	 * The theme is ignored here, whereas onekeyshare's setTheme chooses the look of the dialog it
	 * shows.
	 */
	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** The stand-in always shares without a dialog, as a silent share does. */
	public void setSilent(boolean silent) {
	}

	/**
	 * This is ignored here, whereas in onekeyshare it shows the platform list as a dialog rather
	 * than full screen.
	 */
	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setBeforeShareContentCustomizeCallback(BeforeShareCustomizeCallback callback) {
		beforeCallback = callback;
	}

	public void show(Context context) {
		HashMap<String, Object> data = new HashMap<String, Object>(params);
		Platform plat;
		if (platform != null) {
			plat = ShareSDK.getPlatform(context, platform);
			if (plat == null) {
				Log.w(TAG, "unknown platform " + platform);
				return;
			}
			if (beforeCallback != null) {
				data.put("platform", plat.getName());
				beforeCallback.onShare2(data);
				data.remove("platform");
			}
		} else {
			plat = pick(context);
			if (plat == null) {
				Log.d(TAG, "no platform to share to: dialog closed");
				return;
			}
			if (beforeCallback != null) {
				HashMap<Platform, HashMap<String, Object>> chosen = new HashMap<Platform, HashMap<String, Object>>();
				chosen.put(plat, data);
				beforeCallback.onShare1(chosen);
			}
		}
		Platform.ShareParams shareParams = new Platform.ShareParams(data);
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, shareParams);
		}
		plat.setPlatformActionListener(callback);
		plat.share(shareParams);
	}

	private static Platform pick(Context context) {
		Platform[] list = ShareSDK.getPlatformList();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isValid() || ShareSDK.hasAccount(list[i].getName())) {
				return list[i];
			}
		}
		return null;
	}
}
