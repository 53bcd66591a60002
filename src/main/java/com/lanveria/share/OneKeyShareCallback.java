/*
 * Receives ShareSDK results for a share, shows a localized toast for the outcome and reports the
 * platform name and a status flag to the Lua side as an onShareComplete event. The three listener
 * methods pack the outcome into a Message, with arg1 set to 1 for success, 2 for failure or 3 for
 * cancel, and arg2 set to the action. They hand it to UIHandler with this object as the
 * Handler.Callback, so the work continues in handleMessage. The held Activity supplies resources
 * and toasts, and it is cast to Game when reporting.
 */
package com.lanveria.share;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.framework.utils.UIHandler;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class OneKeyShareCallback implements PlatformActionListener, Handler.Callback {

	private static final int MSG_TOAST = 1;
	/**
	 * For this message, arg1 carries the outcome code and obj carries the platform name, or for
	 * errors a map holding the name and the Throwable.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * Must be a Game instance, because handleMessage casts it to Game to reach the Lua thread, and
	 * any other Activity type throws ClassCastException there.
	 */
	private Activity mContext = null;

	public OneKeyShareCallback(Activity context) {
		mContext = context;
	}

	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat.getName();
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// An error needs both the platform name and the exception, so they travel together in a
		// map under "plat" and "throwable" instead of as a bare name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("plat", plat.getName());
		map.put("throwable", t);
		msg.obj = map;
		UIHandler.sendMessage(msg, this);

		// 分享失败的统计
		ShareSDK.logDemoEvent(4, plat);
	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat.getName();
		UIHandler.sendMessage(msg, this);
	}

	private int notifyIcon;
	private String notifyTitle;

	/**
	 * Sets the icon and title that showNotification reads when it builds a notification.
	 */
	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	/**
	 * runOnUiThread keeps the toast on the main thread whichever thread calls this, and with no
	 * Activity nothing is shown.
	 */
	private void showToast(final String text) {
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void showNotification(long cancelTime, String text) {
		try {
			Context app = mContext.getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, so cancelling it first replaces any earlier notification from here
			// instead of adding a second one.
			final int id = 165191050;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(notifyIcon, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(app, notifyTitle, text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A positive delay schedules MSG_CANCEL_NOTIFY back to handleMessage, which cancels
			// the id carried in arg1; zero or less leaves the notification until FLAG_AUTO_CANCEL
			// clears it on tap.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			// Defaults to "0"; success sets "1", failure "0" and cancel "2", and any other arg1
			// keeps "0" with a null platform name.
			String flag = "0";
			String platName = null;
			switch (msg.arg1) {
			case 1: { // 成功
				int resid = R.getStringRes(mContext, "share_completed");
				// A toast appears only for a positive resource id, so a lookup that yields zero or
				// less skips the message but still sets the flag.
				if (resid > 0) {
					showToast(mContext.getString(resid));
				}
				flag = "1";
				platName = (String) msg.obj;
			}
				break;
			case 2: { // 失败
				platName = (String) ((Map<String, Object>) msg.obj).get("plat");
				Throwable throwable = (Throwable) ((Map<String, Object>) msg.obj)
						.get("throwable");
				// Matching on the simple class name lets each client-missing or unsupported
				// exception pick its own message without importing those classes, and anything
				// else falls to share_failed.
				String expName = throwable.getClass().getSimpleName();

				int resid;
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					resid = R.getStringRes(mContext, "wechat_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("GooglePlusClientNotExistException".equals(expName)) {
					resid = R.getStringRes(mContext,
							"google_plus_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("QQClientNotExistException".equals(expName)) {
					resid = R.getStringRes(mContext, "qq_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("YixinClientNotExistException".equals(expName)
						|| "YixinTimelineNotSupportedException".equals(expName)) {
					resid = R.getStringRes(mContext, "yixin_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("KakaoTalkClientNotExistException".equals(expName)) {
					resid = R.getStringRes(mContext,
							"kakaotalk_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("KakaoStoryClientNotExistException".equals(expName)) {
					resid = R.getStringRes(mContext,
							"kakaostory_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else if ("WhatsAppClientNotExistException".equals(expName)) {
					resid = R.getStringRes(mContext,
							"whatsapp_client_inavailable");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				} else {
					resid = R.getStringRes(mContext, "share_failed");
					if (resid > 0) {
						showToast(mContext.getString(resid));
					}
				}
				flag = "0";
			}
				break;
			case 3: { // 取消
				int resid = R.getStringRes(mContext, "share_canceled");
				if (resid > 0) {
					showToast(mContext.getString(resid));
				}
				flag = "2";
				platName = (String) msg.obj;
			}
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("platName", platName);
			map.put("flag", flag);
			// Built before the hop so the Lua-thread runnable only reads the finished util, whose
			// toString() is the event payload holding platName and flag.
			final JsonUtil util = new JsonUtil(map);
			((Game) mContext).runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent(
							"onShareComplete", util.toString());
				}
			});
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		// Returning false lets the Handler still run its own handleMessage after this callback.
		return false;
	}
}
