/*
 * Bridges a Lua-driven game to ShareSDK. JSON strings from the script layer open a share sheet or
 * start a login authorization, and results go back to Lua as JSON events through sendToLua on the
 * Lua thread. initSDK must run first, because it stores the Activity that share sheets, platform
 * lookups and toasts all read from mActivity. Authorization reuses stored credentials when a
 * platform already holds a user id and token; otherwise it authorizes through a listener. Both
 * paths end in login, which posts "onAuthorizeComplete". The share listener reports outcomes as
 * "onShareComplete" with a flag.
 */
package com.lanveria.share;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.BeforeShareCustomizeCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareCore;

import com.lanveria.admobile.R;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {


	/**
	 * Stays null until initSDK runs, so showShare, loginAuthorize and every toast need initSDK to
	 * have run first.
	 */
	static Activity mActivity = null;

	private final static int MSG_USERID_FOUND = 1;
	private final static int MSG_LOGIN = 2;
	private final static int MSG_AUTH_CANCEL = 3;
	private final static int MSG_AUTH_ERROR= 4;
	private final static int MSG_AUTH_COMPLETE= 5;



	/**
	 * The work is queued on the Lua thread because SDK callbacks arrive on other threads. method
	 * is the Lua event name, such as "onAuthorizeComplete", and jsonData is its payload.
	 */
	static void sendToLua(final String method, final String jsonData){
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(method, jsonData);
			}
		});

	}


	public static void initSDK(Activity activity){
		ShareHelper.mActivity = activity;
		ShareSDK.initSDK(activity);
		// Connect and read timeouts are both set to 20000.
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
	}

	public static void stopSDK(Activity activity){
		ShareSDK.stopSDK(activity);
	}

	/**
	 * 获取ShareSDK中可授权的平台(不含自定义平台)
	 */
	public static ArrayList<Platform> getPlatformList(){
		Platform[] allPlatforms = ShareSDK.getPlatformList();
		ArrayList<Platform> platforms=new ArrayList<Platform>();

		// Returns null when the SDK gives no array at all, but an empty list when every platform
		// is filtered out, so callers must handle both.
		if (allPlatforms == null) {
			return null;
		}

		for (Platform p : allPlatforms) {
			String name = p.getName();
			// Custom platforms are always dropped. Built-in ones are kept only when
			// ShareCore.canAuthorize accepts their name.
			if (p instanceof CustomPlatform) {
				// 自定义平台不列出
			} else {
				// 忽略不支持Web授权的平台
				if (ShareCore.canAuthorize(p.getContext(), name)) {
					platforms.add(p);
				}
			}
		}

		return platforms;
	}

	/**
	 * Gives a log label for an action code. For example, 9 gives "ACTION_SHARE", while 3, 4 and
	 * any code not listed give "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
			case 1: {
				return "ACTION_AUTHORIZING";
			}
			case 2: {
				return "ACTION_GETTING_FRIEND_LIST";
			}
			case 6: {
				return "ACTION_FOLLOWING_USER";
			}
			case 5: {
				return "ACTION_SENDING_DIRECT_MESSAGE";
			}
			case 7: {
				return "ACTION_TIMELINE";
			}
			case 8: {
				return "ACTION_USER_INFOR";
			}
			case 9: {
				return "ACTION_SHARE";
			}
		}
		return "UNKNOWN";
	}

	/**
	 * Reads platName, title, content, imagePath, url, titleUrl, siteUrl, imageUrl, silent and
	 * extParamsJson; a missing key becomes "" through optString. Parse failures are caught, and
	 * nothing is sent to Lua.
	 */
	public static void showShare(String jsonstr) {
		if (jsonstr != "") {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					String platName = jsonObject.optString("platName");
					String title = jsonObject.optString("title");
					String content = jsonObject.optString("content");
					String imgPath = jsonObject.optString("imagePath");

					String url = jsonObject.optString("url");
					String titleUrl = jsonObject.optString("titleUrl");
					String siteUrl = jsonObject.optString("siteUrl");
					String imageUrl = jsonObject.optString("imageUrl");

					boolean isShareDirect= false;
					final String silent = jsonObject.optString("silent");
					// Only the exact string "1" turns on direct sharing, so "true" or 1.0 leaves
					// the sheet in normal mode.
					if (silent != null && silent.equals("1")){
						isShareDirect = true;
					}
					String extParamsJson = jsonObject.optString("extParamsJson");

					showOnekeyShare(platName, title, content, imgPath, imageUrl, url, titleUrl, siteUrl, isShareDirect,false,extParamsJson);            }
			} catch (JSONException e) {

			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * The comment is always empty, the site name is always the app name, and captureView is never
	 * read here.
	 */
	private static void showOnekeyShare(String platform, String title, String content, String imgPath, String imageUrl, String url, String titleUrl, String siteUrl, boolean silent, boolean captureView,String extParamsJson) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, mActivity.getString(com.lanveria.boyaaad.R.string.app_name));

		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(content);
		oks.setImagePath(imgPath);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(mActivity.getString(com.lanveria.boyaaad.R.string.app_name));
		oks.setSiteUrl(siteUrl); 
		
		// Only a theme setting equal to the lowercased SKYBLUE name selects that theme. Any other
		// value, including the "classic" default, gives CLASSIC.
		String theme = CustomShareFields.getString("theme", "classic");
	    if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		} 
	    
		// With no platform name, no platform is set on the sheet.
		if (platform != null && !platform.equals("")) {
			oks.setPlatform(platform);
		}
		oks.setSilent(silent);
		oks.setDialogMode();
			oks.setCallback(new OneKeyShareCallback(mActivity));
		
		// The extra-parameter JSON string is handed to the customize callback without being parsed
		// here.
		ShareContentCustomize shareContentCustomize = new ShareContentCustomize();
		shareContentCustomize.setExtParams(extParamsJson);
		oks.setShareContentCustomizeCallback(shareContentCustomize);	
		BeforeShareCustomizeCallback beforeShareCustomize = new BeforeShareCustomize();
		oks.setBeforeShareContentCustomizeCallback(beforeShareCustomize);	
		
		// Called last so that every setting above is in place before the sheet opens.
		oks.show(mActivity);
	}

	/**
	 * Expects JSON with platName. Any exception from parsing or authorizing is caught, and then no
	 * event reaches Lua.
	 */
	public static void loginAuthorize(String jsonstr){
		if (jsonstr != "") {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					String platName = jsonObject.optString("platName");
					Platform plat = ShareSDK.getPlatform(mActivity, platName);

					Log.v("loginAuthorize", "plat:" + platName);


					authorize(plat);
				}
			} catch (JSONException e) {

			} catch (Exception e) {

			}

		}

	}


	/** 授权 */
	private static void authorize(Platform plat) {
		// Shortcut: when the platform is valid and its stored user id and token are both
		// non-empty, the stored credentials are sent to Lua without a new authorization.
		if(plat.isValid()){
			String userId = plat.getDb().getUserId();
			String token = plat.getDb().getToken();
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
				Log.v("authorize", "MSG_USERID_FOUND -- id:" + userId);
				login(plat);

				return;
			}
		}

		// The listener is attached before showUser so that its callbacks reach this class.
		plat.setPlatformActionListener(mAuthorizeActionListener);
		plat.SSOSetting(true);
		// Requests user info with a null account. On success, the listener's onComplete calls
		// login.
		plat.showUser(null);
	}

	private static PlatformActionListener mAuthorizeActionListener = new PlatformActionListener() {

		// Errors and cancels only show a toast; no event is sent to Lua, so the script gets no
		// reply for these cases.
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();

			Game.mActivity.runOnUiThread(new Runnable () {
				public void run () {
						Toast.makeText(mActivity, "登陆失败", Toast.LENGTH_LONG).show();

				}
			});
		}
		// The res map is ignored, and credentials are read from the platform's stored data in
		// login.
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

			login(platform);

		}

		public void onCancel(Platform platform, int action) {

			Game.mActivity.runOnUiThread(new Runnable () {
				public void run () {
						Toast.makeText(mActivity, "登陆已取消", Toast.LENGTH_LONG).show();

				}
			});

		}
	};



	/**
	 * Does nothing for a null platform. For a platform it sends platName, siteMid, accessToken,
	 * tokenSecret and userName, all read from plat.getDb(), as "onAuthorizeComplete".
	 */
	static void login(Platform plat){

		if(plat!=null){
			Map<String, String> jsonResult=new HashMap<String, String>();
			jsonResult.put("platName", plat.getName());
			jsonResult.put("siteMid", plat.getDb().getUserId());
			jsonResult.put("accessToken", plat.getDb().getToken());
			jsonResult.put("tokenSecret", plat.getDb().getTokenSecret());
			jsonResult.put("userName", plat.getDb().getUserName());


			JsonUtil util = new JsonUtil(jsonResult);

			sendToLua("onAuthorizeComplete", util.toString());

		}


	}


	/**
	 * Sends "onShareComplete" with flag "0" on error, "1" on success and "2" on cancel, each
	 * together with platName.
	 */
	private static PlatformActionListener mShareActionListener  = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {

			Map<String, String> jsonResult=new HashMap<String, String>();
			jsonResult.put("platName", platform.getName());
			jsonResult.put("flag", "0");

			t.printStackTrace();

			String showTxt = "分享失败";
			// The check matches on the simple class name, so the two exception types need no
			// import. Both show the same string resource; any other error shows the generic
			// failure text.
			if ("WechatClientNotExistException".equals(t.getClass().getSimpleName())) {
				showTxt = mActivity.getString(cn.sharesdk.R.string.wechat_client_inavailable);
			} else  if ("WechatTimelineNotSupportedException".equals(t.getClass().getSimpleName())) {
				showTxt = mActivity.getString(cn.sharesdk.R.string.wechat_client_inavailable);
			}

			final String toastText=showTxt;
			JsonUtil util = new JsonUtil(jsonResult);

			Game.mActivity.runOnUiThread(new Runnable () {
				public void run () {
						Toast.makeText(mActivity, toastText, Toast.LENGTH_LONG).show();

				}
			});

			// The toast is only posted, so Lua may receive the event before the toast appears.
			sendToLua("onShareComplete", util.toString());
		}
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {



			Map<String, String> jsonResult=new HashMap<String, String>();
			jsonResult.put("platName", platform.getName());
			jsonResult.put("flag", "1");
			JsonUtil util = new JsonUtil(jsonResult);

			sendToLua("onShareComplete", util.toString());


			Game.mActivity.runOnUiThread(new Runnable () {
				public void run () {
						Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();

				}
			});
			// The action code is logged through actionToString only on success.
			Log.v("action", actionToString(action));

		}

		public void onCancel(Platform platform, int action) {


			Map<String, String> jsonResult=new HashMap<String, String>();
			jsonResult.put("platName", platform.getName());
			jsonResult.put("flag", "2");


			Game.mActivity.runOnUiThread(new Runnable () {
				public void run () {
						Toast.makeText(mActivity, "分享已取消", Toast.LENGTH_LONG).show();

				}
			});
			JsonUtil util = new JsonUtil(jsonResult);

			sendToLua("onShareComplete", util.toString());

		}
	};


}
