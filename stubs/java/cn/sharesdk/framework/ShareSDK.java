package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ShareSDK's ShareSDK entry class. It knows the platforms of {@link #NAMES}. The
 * accounts a run or test signs in come from the system property {@value #ACCOUNTS_PROPERTY}: JSON
 * keyed by platform name, each {"userId", "userName", optional "token", "tokenSecret"}; a platform
 * without an entry cancels its sign-in and its shares. Each post a platform makes is kept (see
 * {@link #getPosts()}) with its platform's name under "platform".
 */
public class ShareSDK {
	private static final String TAG = "ShareSDKStandIn";
	public static final String ACCOUNTS_PROPERTY = "sharesdk.accounts";
	static final String[] NAMES = { "Facebook", "Twitter", "GooglePlus", "Wechat", "WechatMoments", "QQ",
			"SinaWeibo" };

	private static Context context;
	private static final Map<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();
	private static final List<HashMap<String, Object>> posts = new ArrayList<HashMap<String, Object>>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** Nothing here goes over the network: no timeout applies. */
	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static void stopSDK(Context ctx) {
		context = null;
	}

	/** The known platforms, or null before initSDK. */
	public static Platform[] getPlatformList() {
		if (context == null) {
			return null;
		}
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			list[i] = new Platform(context, NAMES[i]);
		}
		return list;
	}

	/** The platform of that name, or null for a name it does not know. */
	public static Platform getPlatform(Context ctx, String name) {
		for (String known : NAMES) {
			if (known.equals(name)) {
				return new Platform(ctx, name);
			}
		}
		return null;
	}

	public static void logDemoEvent(int event, Platform platform) {
		Log.d(TAG, "event " + event + " on " + (platform != null ? platform.getName() : null));
	}

	/** The posts made so far, oldest first: each share's parameters with "platform". */
	public static List<HashMap<String, Object>> getPosts() {
		synchronized (posts) {
			return new ArrayList<HashMap<String, Object>>(posts);
		}
	}

	/** For the onekeyshare stand-in: true when the run or test gives an account for that platform. */
	public static boolean hasAccount(String name) {
		return account(name) != null;
	}

	static String post(String platform, HashMap<String, Object> params) {
		HashMap<String, Object> post = new HashMap<String, Object>(params);
		post.put("platform", platform);
		synchronized (posts) {
			posts.add(post);
			return platform + "_" + posts.size();
		}
	}

	static PlatformDb db(String name) {
		synchronized (dbs) {
			PlatformDb db = dbs.get(name);
			if (db == null) {
				db = new PlatformDb();
				dbs.put(name, db);
			}
			return db;
		}
	}

	static JSONObject account(String name) {
		String text = System.getProperty(ACCOUNTS_PROPERTY);
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(text).optJSONObject(name);
		} catch (JSONException e) {
			Log.e(TAG, ACCOUNTS_PROPERTY + " is not JSON: " + e.getMessage());
			return null;
		}
	}
}
