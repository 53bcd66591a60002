package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for ShareSDK's Platform: one social platform, named as ShareSDK names them ("Facebook",
 * "Twitter", "Wechat", ...). Authorizing (showUser) signs in the account the run or test gives for
 * this platform (see ShareSDK); without one the user cancels. Sharing needs that sign-in too (no
 * account: cancel), fails when the image file to share does not exist, and otherwise posts: the
 * post is kept by ShareSDK. Outcomes reach the listener on the main looper.
 */
public class Platform {
	public static final int SHARE_IMAGE = 2;
	static final int ACTION_USER_INFOR = 8;
	static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return ShareSDK.db(name);
	}

	/** True once a user of this platform is signed in (a token is kept). */
	public boolean isValid() {
		String token = getDb().getToken();
		return token != null && token.length() > 0;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: sign in on the web page instead of the platform's app (the stand-in has neither). */
	public void SSOSetting(boolean disabled) {
	}

	/** Signs in if needed and reports the signed-in user's info (user null: the signed-in user). */
	public void showUser(String user) {
		if (!signIn()) {
			report(ACTION_USER_INFOR, null, null);
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", user != null ? user : getDb().getUserId());
		res.put("name", getDb().getUserName());
		report(ACTION_USER_INFOR, res, null);
	}

	/** Posts the share (called by the share dialog). */
	public void share(ShareParams params) {
		if (!signIn()) {
			report(ACTION_SHARE, null, null);
			return;
		}
		String imagePath = params.getImagePath();
		if (imagePath != null && imagePath.length() > 0 && !new File(imagePath).isFile()) {
			report(ACTION_SHARE, null, new FileNotFoundException(imagePath));
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", ShareSDK.post(name, params.map));
		report(ACTION_SHARE, res, null);
	}

	private boolean signIn() {
		if (isValid()) {
			return true;
		}
		JSONObject account = ShareSDK.account(name);
		if (account == null) {
			return false;
		}
		getDb().set(account.optString("userId"), account.optString("token", "token-" + account.optString("userId")),
				account.optString("tokenSecret"), account.optString("userName"));
		return true;
	}

	/** res null and t null: cancel; t set: error; else complete. */
	private void report(final int action, final HashMap<String, Object> res, final Throwable t) {
		final PlatformActionListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (t != null) {
					target.onError(Platform.this, action, t);
				} else if (res == null) {
					target.onCancel(Platform.this, action);
				} else {
					target.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What one share sends: title, text, imagePath, url, ... */
	public static class ShareParams {
		final HashMap<String, Object> map;

		public ShareParams(HashMap<String, Object> map) {
			this.map = map;
		}

		public String getImagePath() {
			Object value = map.get("imagePath");
			return value != null ? String.valueOf(value) : null;
		}

		public void setImagePath(String imagePath) {
			map.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}
	}
}
