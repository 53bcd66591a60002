package cn.sharesdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for ShareSDK's resource helper cn.sharesdk.framework.utils.R (not a resource class):
 * looks resources up by name in the app's package.
 */
public class R {
	/** The id of the app's string resource of that name, or 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
