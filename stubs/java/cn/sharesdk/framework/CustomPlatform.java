package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's CustomPlatform: a platform an app defines itself (none here; the code only
 * tests for it).
 */
public abstract class CustomPlatform extends Platform {
	protected CustomPlatform(Context context, String name) {
		super(context, name);
	}
}
