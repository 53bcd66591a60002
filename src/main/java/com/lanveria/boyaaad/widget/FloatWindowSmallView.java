/*
 * A small floating window that the caller adds through WindowManager; the user can drag it, and a
 * quick tap opens the grid dialog through AdWallManager. The caller must pass in its layout params
 * with setParams before any touch, because the ACTION_MOVE and ACTION_UP handling writes to
 * mParams and reapplies it. While the finger moves past a 2dp box, the window follows the finger.
 * On release after a drag, the window snaps to the left or right screen edge. The static size and
 * status-bar fields are shared by every instance.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.lang.reflect.Field;

/*****
 * 悬浮窗
 ****/
public class FloatWindowSmallView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	
	private String mappKey = "";
	
	private String mtoken = "";

	Context mContext;
	
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前按下的位置
	 */
	private float xInView;

	private float yInView;

	/**
	 * 记录当前手指位置在屏幕上的位置
	 */
	private float xInScreen;

	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的位置
	 */
	private float xDownInScreen;

	private float yDownInScreen;
	
	private long downTime;
	
	private long upTime;

	/**
	 * Distance from the finger-down point, recomputed on each MOVE and UP event and compared
	 * against a 2dp box.
	 */
	float offsetX;
	float offsetY;

	public FloatWindowSmallView(Context context, String appKey,String token) {
		super(context);
		mContext = context;
		mappKey = appKey;
		mtoken = token;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View view = findViewById(R.id.small_window_layout);
		// Takes the size declared in the inflated layout's params rather than a measured size,
		// because the view has not been laid out yet.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// Start time for the tap test on ACTION_UP, which requires the press to last under 500
			// ms.
			downTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:

			boolean isclick = false;
			
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();

			upTime = System.currentTimeMillis();
			// Uses the last position stored by DOWN or MOVE, not the UP event's own coordinates,
			// so a tap with no MOVE gives an offset of exactly 0.
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;
			// 按下时间短且移动不超过2dp视为点击，否则贴靠最近的屏幕边缘
			if(upTime - downTime < 500 && offsetX < 2*ScreenAdapterUtil.density && offsetX >-2*ScreenAdapterUtil.density && offsetY >-2*ScreenAdapterUtil.density && offsetY < 2*ScreenAdapterUtil.density)
			{
				// A tap leaves the window where it is and only opens the dialog.
				AdWallManager.getInstance().showSudokuDialog(mContext, true);
				isclick = true;
			}
			
			if(!isclick)
			{
				// Snaps to the nearer half. For example, with screenWidth 1080, a release at x 600
				// is past 540, so x becomes 1080; a release at 400 sets x to 0.
				if (xInScreen > screenWidth / 2) {
					mParams.x = screenWidth;
					// The y value is the finger's y, not the finger's y minus yInView, so after
					// the snap the window's top lines up with the finger.
					mParams.y = (int) yInScreen;

				} else {
					mParams.x = 0;
					mParams.y = (int) yInScreen;
				}

				windowManager.updateViewLayout(this, mParams);
			}
			
			
			
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移动的时候更新小悬浮窗的位置
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;

			// The window moves only once the finger leaves the 2dp box. At density 3 the threshold
			// is 6 px, so a 4 px jitter does not move it.
			if((offsetX >=2*ScreenAdapterUtil.density || offsetX <= -2*ScreenAdapterUtil.density || offsetY <=-2*ScreenAdapterUtil.density || offsetY >= 2*ScreenAdapterUtil.density))
			{
				updateViewPosition();
			}
			
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Must be the same params object used when the view was added, since updateViewLayout
		// reapplies it.
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Keeps the touch point under the finger. For example, a finger at screen (500, 800) that
		// pressed the view at (20, 30) puts the window at (480, 770).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Zero means the height has not been read yet, or a read failed. A failed read is retried
		// on each later call.
		if (statusBarHeight == 0) {
			try {
				// Reads the resource id by reflection on the platform's internal dimen class. Any
				// exception leaves the height at 0, so y values are not shifted.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int statusBarResId = (Integer) field.get(dimenInstance);
				statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	
}
