/*
 * Owns the one floating small window. create adds it with the window manager and remembers it,
 * remove takes it away and forgets it, and isWindowShowing reports whether it is held.
 * FloatWindowService calls these according to isShow, so all three run on the main thread.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.admanager.AdDataManagement;

/**
 * 管理悬浮的推荐位小窗口
 */
public class MyWindowManager {
	/** 推荐位是否应当显示，FloatWindowService 据此显示或移除小窗口 */
	public static boolean isShow = false;

	/**
	 * Non-null exactly while the view is added, which is why a second create does nothing.
	 */
	private static FloatWindowSmallView smallWindow;

	/**
	 * 在屏幕右侧中间加一个小窗口
	 */
	public static void createSmallWindow(Context context) {
		if (smallWindow != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The view gets the SDK id and Config.TOKEN at creation, so later changes to them need a
		// remove and create.
		smallWindow = new FloatWindowSmallView(context, AdDataManagement.LANVERIA_SDK_AD_ID, Config.TOKEN);
		LayoutParams params = new LayoutParams();
		// TYPE_PHONE puts the window above other apps. It needs the overlay permission on the
		// device.
		params.type = LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Touches outside the window pass through to what lies below, and the window never takes
		// key focus.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		// LEFT|TOP makes x and y absolute pixel offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = FloatWindowSmallView.viewWidth;
		params.height = FloatWindowSmallView.viewHeight;
		// x is the full display width and y is half the height, so the window's top-left corner
		// starts at the right edge, at mid-height.
		params.x = windowManager.getDefaultDisplay().getWidth();
		params.y = windowManager.getDefaultDisplay().getHeight() / 2;
		smallWindow.setParams(params);
		windowManager.addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(smallWindow);
			// Cleared after removeView, so the next create builds a fresh view.
			smallWindow = null;
		}
	}

	public static boolean isWindowShowing() {
		return smallWindow != null;
	}
}
