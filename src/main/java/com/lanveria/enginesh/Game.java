/*
 * Runs the game's main Android activity and serves as the bridge through which the engine asks for
 * platform features. Requests arrive as Message objects on GameHandler, which init creates.
 * onHandleMessage first checks for a pending timer and reports it back to Lua. Otherwise it
 * switches on message.what to start payments, sharing, ads, downloads, web views, dialogs and
 * similar work, and most results return to Lua through HandlerManager or runOnLuaThread.
 * SetTimeout, ClearTimeout and onHandleMessage share the mTimeoutMsgIds map under the mSyncMsgIds
 * lock. Lifecycle callbacks forward to analytics, push, social and payment helpers, and they
 * manage a start dialog that closes after two requests and a full-screen loading overlay with
 * automatic timeouts.
 */
package com.lanveria.enginesh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.AppStartDialog;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.app.file.FileUnZip;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.image.UploadImageHelper;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.InterstitialAdManager;
import com.lanveria.boyaaad.widget.InterstitialAdView;
import com.lanveria.downloader.service.DownloadService;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.entity.activity.ActivityHelp;
import com.lanveria.entity.boyaaad.AdAnalytics;
import com.lanveria.entity.facebook.FBEntity;
import com.lanveria.entity.facebook.MsgInviteReceiver;
import com.lanveria.entity.secrecy.SecrecyHelper;
import com.lanveria.entity.statistics.ScreenshotHelper;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.entity.unipay.UniPayHelper;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.iap.googlePlayV3.GoogleCheckoutHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.push.gcm.GCMHelper;
import com.lanveria.share.ShareHelper;
import com.lanveria.util.PackageInfoUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ToolKit;
import com.lanveria.util.ZIPUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends AppActivity {

	/**
	 * Timer ids passed to SetTimeout must lie in [1000, 2000), so 1000 is accepted and 2000 is
	 * not; these ids also serve as Handler message codes.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;
	
	/**
	 * Pending timer ids, used as a set with key and value both the id. An id is present from
	 * SetTimeout until it fires or ClearTimeout removes it, and mSyncMsgIds guards every access.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
    public static Object mFeedback = new Object();
	public PopupWindow mPopupWindow;
	/**
	 * Values of the "from" intent extra. onCreate acts only on INTENT_FROM_PUSHNOTIFICATION, and a
	 * missing extra counts as INTENT_FROM_LAUNCHER.
	 */
	public static final int INTENT_FROM_LAUNCHER = 0;
	public static final int INTENT_FROM_PUSHNOTIFICATION = 1;
	public static final int INTENT_FROM_ALARMNOTIFICATION = 2;
	public static final String INTENT_EXTRA_KEY_FROM = "from";

	/**
	 * Filled by initVersion from the installed package; they stay 0 and empty if the package
	 * lookup fails.
	 */
	public static int versionCode = 0;
	public static String versionName = "";

	public static final boolean DEBUG = true;
	/**
	 * Created in init on the thread running onCreate, so every request message is handled on that
	 * thread. It is static so SetTimeout, ClearTimeout and other static callers can reach it.
	 */
	private static Handler gameHandler;
	private SaveImage saveImage = null;
	public SaveHeadImage saveHeadImage = null;
 	// Handler用于关闭开场动画
	public static final int HANDLER_CLOSE_START_DIALOG = 1;
	public static final int HANDLER_SHOW_START_DIALOG = 2;	
	
	/**
	 * Counts calls to dismissStartDialogByJavaAndLua; only showStartDialog resets it to 0.
	 */
	private int bothReady = 0;// 表明开场动画是否可以被取消
	/**
	 * Kept so stopVibrate can cancel the pattern started by the last vibrate call; it stays null
	 * until vibrate first runs.
	 */
	private static Vibrator vib;
	/**
	 * Loading overlay view, inflated once and reused. isFloatLoadingSceneAddedToWindow tracks
	 * whether the view is currently in the WindowManager, so it is never added or removed twice.
	 */
	private View mFloatLoadingScene = null;
	private ImageView mLoadingCoinView = null;
	private WindowManager.LayoutParams mFloatLoadingParams = null;
	private boolean isFloatLoadingSceneAddedToWindow = false;

	public GoogleCheckoutHelper checkoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		super.CreateApp(R.layout.main, com.chunlei.apshid.R.id.gl_surfaceview);
		// A null state means a fresh launch, so the start dialog is built. An activity recreated
		// from saved state skips the dialog, and onStart and init then see null.
		if (null == savedInstanceState) {
			mStartDialog = new AppStartDialog(this);
		} else {
			mStartDialog = null;
		}

		// init must run after mStartDialog is decided, because init schedules the automatic close
		// only when the dialog exists.
		init();

		// 来自推送的通知时设置 start_way=1
		Intent intent = this.getIntent();
		NotificationHelper.umengNotification(this,intent);
		if(null != intent){
			Bundle extras = intent.getExtras();			
			if(null != extras){
				// getInt falls back to INTENT_FROM_LAUNCHER when the extra is absent. Only a
				// launch from a push notification records start_way = 1 in the engine's
				// TerminalInfoTable.
				int from = extras.getInt(INTENT_EXTRA_KEY_FROM, INTENT_FROM_LAUNCHER);
				if(from == INTENT_FROM_PUSHNOTIFICATION){
					dict_set_int("TerminalInfoTable", "start_way", 1);					
				}
			}
		}
		
	}

	protected void init() {
        loadScreenBrightness();
		// Must exist before the delayed close below and before any SetTimeout call, since both
		// post to this handler.
		gameHandler = new GameHandler();
		
		if (mStartDialog != null) {
			// Supplies one of the two calls that dismissStartDialogByJavaAndLua needs: after 8 s
			// the HANDLER_CLOSE_START_DIALOG message counts once, and a second call closes the
			// dialog.
			gameHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_START_DIALOG,
					8000);
		}
		// 友盟SDK初始化
		Umeng.init(this);

		initVersion(this);

		GCMHelper.getInstance().initGCM(this);
		ShareHelper.initSDK(this);
		PackageInfoUtil.getKeyCode(this, null);
		AdDataManagement.getInstance().init(this, "YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET");
	}

	@Override
	protected void OnLuaCall() {
		// 初始化LuaCall
		LuaCallManager.getInstance().startLuaCall();
	}

	/**
	 * Returns null until init has run.
	 */
	public static Handler getGameHandler() {
		return gameHandler;
	}

	// 增加快捷方式到系统
	public void addShortcut() {
		// The "isInstallShortcut" flag in the InstallShortcut preferences makes the install
		// broadcast go out at most once; clearing app data resets it.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"InstallShortcut", MODE_PRIVATE);
		boolean isInstallShortcut = sharedPreferences.getBoolean(
				"isInstallShortcut", false);
		if (!isInstallShortcut) {
			// Launcher broadcast that carries the name, icon and launch intent; the "duplicate"
			// extra set to false asks the launcher not to add a second copy.
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, com.lanveria.admobile.R.drawable.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			intent.putExtra("duplicate", false);
			// The shortcut opens this same activity class with ACTION_MAIN.
			Intent setIntent = new Intent(Intent.ACTION_MAIN);
			setIntent.setClass(this, this.getClass());
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, setIntent);
			this.sendBroadcast(intent);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isInstallShortcut", true);
			// commit writes synchronously, so the flag is stored before the method returns.
			editor.commit();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Umeng.onWindowFocusChanged(hasFocus);
		// Only gaining focus is reported, and the Lua event is posted to the Lua thread rather
		// than called from this UI callback.
		if (hasFocus) {
			mActivity.runOnLuaThread(new Runnable() {
				public void run() {					
					HandlerManager.getHandlerManager().luaCallEvent("onWindowFocusChanged", "onWindowFocusChanged");
				}
			});
			
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
    private void loadScreenBrightness() {
        SharedPreferences spf = getSharedPreferences("set", MODE_PRIVATE);
        // Defaults to 0.8 when nothing is saved. A saved value below 0.1 is raised to 0.1; the
        // value is applied.
        float cusBright = spf.getFloat("brightness", 0.8f);
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        if (cusBright < 0.1) {
            cusBright = 0.1f;
        }
        layoutParams.screenBrightness = cusBright;
        mActivity.getWindow().setAttributes(layoutParams);
    }

	/**
	 * Ids outside [1000, 2000) are ignored silently; for example, 999 or 2000 schedules nothing. A
	 * valid id is marked pending, then a delayed empty message with what = timerId is posted, and
	 * onHandleMessage turns it into the Lua event_system_timer.
	 */
	public static void SetTimeout(int timerId, long milliseconds) {
		
		if(timerId<TIMEOUT_MSG_ID_BEGIN || timerId>=TIMEOUT_MSG_ID_END)
		{
			return;
		}
		
		// The lock guards the map that this method shares with ClearTimeout and onHandleMessage.
		synchronized (mSyncMsgIds) {
			mTimeoutMsgIds.put(timerId, timerId);
		}
		getGameHandler().sendEmptyMessageDelayed(timerId, milliseconds);
	}
	
	/**
	 * Cancels only an id that is still pending: it drops the id and removes its queued messages.
	 * An id that has already fired, or was never set, is a no-op.
	 */
	public static void ClearTimeout(final int timerId) {	
		
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(timerId)) {
				mTimeoutMsgIds.remove(timerId);
				getGameHandler().removeMessages(timerId);
			}
		}
		
	}
	
	/**
	 * Empty override, so base-class calls to showDialog show nothing.
	 */
	@Override
	protected void showDialog(final String title, final String msg) {
	}

	/**
	 * Fills the version fields before the GL surface is set up; init reads them again later.
	 */
	protected void onBeforeInitGL(Bundle savedInstanceState) {
		// 获取版本信息
		initVersion(this);
	}

	/**
	 * Alert about a missing SD card; its only button ends the whole process.
	 */
	protected void showdialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("你的手机没有sd卡,游戏不支持")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// 点击對話框上的Button會執行這裡
								Game.terminateProcess();
							}
						}).create();
		// 將對話框顯示出來
		dialog.show();
	}	
	
	/**
	 * Dispatches every GameHandler message, checking pending timer ids first and then switching on
	 * message.what. Most cases read a string payload from the Bundle under "data" and hand it to a
	 * helper, and codes with no case are dropped.
	 */
	protected void onHandleMessage(Message message) {
		final int id;		
		
		synchronized (mSyncMsgIds) {
			// A timer id is consumed here and reported to Lua. It does not go on to the switch
			// below, so a timer id equal to a case such as 1010 or 1035 does not run that case.
			if (mTimeoutMsgIds.containsKey(message.what)) {
				mTimeoutMsgIds.remove(message.what);
				id = message.what;
				mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						dict_set_int("SystemTimer", "Id", id);
						call_lua("event_system_timer");
					}
				});
				return;
			}
		}		
		
        switch (message.what) {
        case HANDLER_CLOSE_START_DIALOG:
            dismissStartDialogByJavaAndLua();
            break;
        // Sets window brightness from JSON of the form {"brightness": x}. Bad JSON leaves the
        // current value, and values below 0.1 are ignored rather than raised: 0.05 keeps the old
        // brightness, while 0.5 is applied.
        case 1202:
            String params = message.getData().getString("data");
            float cusBright = mActivity.getWindow().getAttributes().screenBrightness;
            try {
				JSONObject jo = new JSONObject(params);
				cusBright = (float)jo.getDouble("brightness");
			} catch (JSONException e) {					
			}
            WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
            if (cusBright >= 0.1) {
            	layoutParams.screenBrightness = cusBright;
            }
            mActivity.getWindow().setAttributes(layoutParams);
            break;
		case 810:
			// A new SaveImage is kept in saveImage so onActivityResult can hand it the picked
			// image for SaveImage.PHOTO_PICKED_WITH_DATA.
			saveImage = new SaveImage(this, "UploadImage");
            Bundle b = message.getData();
            saveImage.doPickPhotoFromGallery((String)b.get("data"));
			
			break;
		case 520:// 获取短信回调
			Bundle smsBundle = message.getData();
			HandlerManager.getHandlerManager().handler(message.what, smsBundle.getString("data"), "");

			break;
		case 813: 
		{
			Bundle phototype = message.getData();
			// The picker's results come back to UploadImageHelper through onActivityResult.
			UploadImageHelper.startPickImage(Game.this, phototype);
		}	
			break;
		case 1010://	得到音乐路径
			  Bundle musicBundle = message.getData();
	            HandlerManager.getHandlerManager().handler(message.what,
	            		musicBundle.get("data"), "");			
			break;
		case 1035:
			String payParam = message.getData().getString("data");
			// The callback is set before each purchase so its result reaches the UniPayHelper
			// callback; checkout results also arrive through onActivityResult.
			GoogleCheckoutHelper.getInstance(this).setCallback(UniPayHelper.mCallback);
			GoogleCheckoutHelper.getInstance(this).startPurchase(payParam);
			break;
		case 1036:
			SecrecyHelper.showSecrecy("chip.html");
			break;
		case 1037:// android广告统计
			AdAnalytics.getAnalytics(this).lanveriaAdEvent(message.getData().getString("data"));
			break;
		case 1038:// 显示支付页面
			UniPayHelper.showPayScene();
			break;
		case 1039: 
            String paramStr = message.getData().getString("data");
            UniPayHelper.initUnipay(paramStr);
			break;
		case 514:
			HandlerManager.getHandlerManager().handler(message.what, "", "");
			break;
		case 511:
			HandlerManager.getHandlerManager().handler(message.what, "", "");
			break;
		// Codes 515, 516 and 517 drive the loading overlay: 515 shows it with a 10 s auto-close,
		// 516 closes it 1 s from now, and 517 closes it immediately.
		case 515: // 显示加载浮层
			showBackgroundDialog();
			break;
		case 516:// 延迟关闭加载浮层
			sendDelayMessageToDismissBackgroundDialog();
			break;
		case 517: // 关闭对话框
			dismissBackgroundDialog();
			break;
		case 1041: // promotion
			 String promotionURL = message.getData().getString("data");
	         ActivityHelp.openActivityDlg(promotionURL);
			break;
		case 1042: // 直接支付
			String json = message.getData().getString("data");
			UniPayHelper.payDirectly(json);
			break;
		case 1048:// 复制到粘贴板
			String clipBoardText = message.getData().getString("data");
			try {
				// The payload is JSON with the text under "str". Malformed JSON or a missing key
				// is printed, and the clipboard is left unchanged.
				JSONObject clipObject = new JSONObject(clipBoardText);
				String str = clipObject.getString("str");
				ToolKit.setClipboardText(this, str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1053:// 显示推荐位
			getShowADBar();
			break;
			
		case 1054:// 移除推荐位
			removeShowADBar();
			break;
		case 1055:// 显示全屏广告
			getShowInterstitialAD();
			break;
		case 1056:// 显示数独对话框
			getShowSudokuDialog();
			break;
		case 1057:// 清空推广位（推荐位，全屏广告，数独广告）
			clearAllAD();
			break;
			
		case 1045: // 分享登录授权
			String authorizeStr = message.getData().getString("data");
			ShareHelper.loginAuthorize(authorizeStr);
			break;
		case 1046: // 分享
			String showShareStr = message.getData().getString("data");
			ShareHelper.showShare(showShareStr);
			break;
		case 1047: // 截屏分享
			String screenCapture = message.getData().getString("data");
			ScreenshotHelper.takeScreenShot(screenCapture);
			break;
			
		case 1049: // getInvitableFriends
			String invitableFriendsJson = message.getData().getString("data");
			try {
				// invitedList is passed on as the raw string taken from the JSON.
				JSONObject invitableFriendsObject = new JSONObject(invitableFriendsJson);
				String invitedList = invitableFriendsObject.getString("invitedList");
				FBEntity.getInstance().getInvitableFriends(invitedList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1050: // sendInvites
			String sendInvitesJson = message.getData().getString("data");
			try {
				// All four keys are required; if any is missing, getString throws and no invites
				// are sent.
				JSONObject sendInvitesObject = new JSONObject(
						sendInvitesJson);
				String title = sendInvitesObject.getString("title");
				String content = sendInvitesObject
						.getString("content");
				String url = sendInvitesObject.getString("url");
				String inviteList = sendInvitesObject.getString("inviteList");
				FBEntity.getInstance().sendInvites(title, content,	url, inviteList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1052: // facebook getAppRequest
			FBEntity.getInstance().getAppRequest();
			break;	
		case 1051:// invite social friends: type 1:sms  ,2:email
			String sendInviations = message.getData().getString("data");
			try {
				JSONObject jsonObject = new JSONObject(sendInviations);
				int type = jsonObject.getInt("type");
				String title = jsonObject.getString("title");
				String content = jsonObject.getString("content");
				String url = jsonObject.getString("url");
	
				// Any type other than 1 or 2 does nothing.
				if (type == 1) {
					// No recipient: the user picks the friend in the compose screen.
					Uri smsToUri = Uri.parse("smsto:");
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					smsIntent.putExtra("sms_body", content);
					smsIntent.putExtra("msgFlag", MsgInviteReceiver.MsgInviteFlag);
					startActivity(smsIntent);
					
				}else if(type == 2){
					String selectEmailStr = jsonObject.getString("selectEmailStr");
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that handle email, and
					// selectEmailStr becomes the chooser's title.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(Intent.createChooser(intent, selectEmailStr));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
        case 710:
        case 711:
        case 712:
        case 713:
        case 714:
        case 715:
        case 717:
        case 718:
        case 719:
        case 720:
        case 721:
        case 722:
        case 723:
        	// These codes are forwarded unchanged, with their "data" string and no Lua event name.
        	HandlerManager.getHandlerManager().handler(message.what, message.getData().getString("data"), "");
            break;	
        case 1215://关闭tick ,设计反馈
        {
    		// Unlike most cases, the payload is the message's obj rather than its Bundle; it is
    		// passed to Lua as the closeTicket event on the Lua thread.
    		final String ticketData = (String)message.obj;
    		mActivity.runOnLuaThread(new Runnable() {
    			public void run() {
    	
    				HandlerManager.getHandlerManager().luaCallEvent("closeTicket", ticketData);
    			}
    		});
    		
        }    		    		
    		break;
        case 1211: 
            // Analytics event and error strings go straight from "data" to the statistics helper.
            String eventData = message.getData().getString("data");
            Umeng.event(mActivity, eventData);
            break;
        case 1217:	
            String errorData = message.getData().getString("data");
            Umeng.error(mActivity, errorData);
            break;
        case 1218:
            Bundle msg1218 = message.getData();
            // Also passes the Lua event name from "callLuaEvent" so HandlerManager can report the
            // result.
            HandlerManager.getHandlerManager().handler(message.what, msg1218.get("data"), (String) msg1218.get("callLuaEvent"));
            break;
        case 1219:
        		// The download is described by httpUrl, savePath and timeout, and getInt yields 0
        		// when timeout is absent. The callLuaEvent name is given to FileDownload for
        		// reporting its result.
        		Bundle bdownload = message.getData();			
        		final String httpUrl = bdownload.getString("httpUrl");
        		final String savePath = bdownload.getString("savePath");
        		final int timeout = bdownload.getInt("timeout");
        		FileDownload fileDownLoad = new FileDownload();       		
    			String callback2Lua = (String) bdownload.get("callLuaEvent");
    			fileDownLoad.onDoDownload(httpUrl, savePath, timeout,callback2Lua);
    	    	break;
        case 1220:
    	    	Bundle bundle = message.getData();
    	    	final String httpUrlZip = bundle.getString("httpUrl");
    	    	final String savePathZip = bundle.getString("savePath");
    	    	final int timeoutZip = bundle.getInt("timeout");
    	    	// Uses the same keys as 1219, but no Lua event name is passed to FileUnZip.
    	    	FileUnZip fileUnZip = new FileUnZip();   	                 	   
    	    	fileUnZip.doDownLoad(httpUrlZip,savePathZip,timeoutZip);
			break;
		case 1221:
    		Bundle tipsBundle = message.getData();
    		String tipsString = tipsBundle.getString("tips");
    		// Kept in progressDialog so that 1222 and onDestroy can dismiss it.
    		progressDialog = LanveriaProgressDialog.show(mActivity, tipsString);
			break;
		case 1222:
    		dismissLanveriaProgressDialog();
			break;
        case 812:
            Bundle msg812 = message.getData();
            HandlerManager.getHandlerManager().handler(message.what, msg812.get("data"), "");
            break;
        case 811:
            Bundle msg811 = message.getData();
            HandlerManager.getHandlerManager().handler(message.what, msg811.get("data"), "");
            break;
		// Codes 1203 to 1206 create, navigate, step back in and remove the embedded web view, and
		// 1209 calls a script inside it.
		case 1203:
	          String webViewJson = message.getData().getString("data");
	          EmbedWebView.getInstance().newWebView(webViewJson);
	          break;
		case 1204:
	          String setWebViewUrl = message.getData().getString("data");
	          EmbedWebView.getInstance().setWebViewUrl(setWebViewUrl);
	          break;
	    case 1205:
		      EmbedWebView.getInstance().goBackWebView();
	          break;
	    case 1206:
		      String delView = message.getData().getString("data");
		      EmbedWebView.getInstance().delView(delView);
	          break;
	    case 1207://开启更新下载服务
        	String updateData = message.getData().getString("data");
        	try {
            	JSONObject updateJson = new JSONObject(updateData);
            	// Missing keys become empty strings, and start_type 2 is passed to
            	// DownloadService. Malformed JSON starts no service.
            	String downloadPath = updateJson.optString("download_path", "");
            	String updateSavePath = updateJson.optString("save_path", "");
            		Intent intent = new Intent(this,DownloadService.class);
            		intent.putExtra("download_path", downloadPath);
            		intent.putExtra("save_path", updateSavePath);
            		intent.putExtra("start_type", 2);
            		this.startService(intent);
			} catch (JSONException e1) {
			}
        	break;
	    case 1208://下载安装下载的apk
	    	// The whole message is passed on, and ApkInstallHelper reads what it needs from it.
	    	ApkInstallHelper.installApk(this, message);
	    	break;
		case 1209:
			String jsCallJson = message.getData().getString("data");
			EmbedWebView.getInstance().callActJSRenderMethodByLua(jsCallJson);
			break;
		case 1226: {
	          String jsonstr = (String) message.getData().get("data");
	          Telephone.autoDial(this, jsonstr);
		}
		break;

	    case 1228: { // 打开网页
	      WebPage.load(this, (String) message.getData().get("data"));
		}
		break;
      case 1240:
            	Bundle installBundle = message.getData();
        	    String newApkPath = installBundle.getString("newApkPath");   
        	    ApkInstall apkInstall = new ApkInstall();
        	    apkInstall.startInstall(newApkPath);
          break;
      case 1300:
          SmsUtil.openSMSList(this);
          break;
      case 1301:
        BluetoothHelper.sendApkByBluetooth(mActivity);
         break;
      case 1302:
        String param = message.getData().getString("data");
          ZIPUtil.unZipFileForLua(param);
          break;
      case 1303:
          FBEntity.getInstance().login();
          break;
      case 1304:
          FBEntity.getInstance().logout();
          break;
      case 1212:
          // Opens a fixed terms-of-service page in whichever app handles ACTION_VIEW.
          Uri parameterUri = Uri.parse("http://terms.example/mobile/termsofservice1.html");
          Intent parameterIntent = new Intent(Intent.ACTION_VIEW, parameterUri);
          startActivity(parameterIntent);
          break;
      case 1115:
  		SecrecyHelper.showSecrecy("secrecy.html");
  		break;
  	  case 1116:
  		SecrecyHelper.showSecrecy("service.html");
  		break;
      case 1118: {// 发送反馈信息
    	// The payload comes from obj and is sent to Lua as sendFeedback; case 1119 below does the
    	// same as reSendFeedback.
    	final String send_feedback = (String)message.obj;
    	mActivity.runOnLuaThread(new Runnable() {
    		public void run() {
    	
    			HandlerManager.getHandlerManager().luaCallEvent("sendFeedback", send_feedback);
    		}
    	});
    		
	  }
	  break;
  	  case 1119: {// 继续发送反馈信息
  		final String re_send_feedback = (String)message.obj;
      	mActivity.runOnLuaThread(new Runnable() {
      		public void run() {
      	
      			HandlerManager.getHandlerManager().luaCallEvent("reSendFeedback", re_send_feedback);
      		}
      	});

      	}
  	  	break;
	  }
	}
	//显示推荐位广告
	public void getShowADBar(){
				
		AdWallManager.getInstance().showRecommendBar(this);
		
	}
	
	//移除推荐位广告
	public void removeShowADBar(){
		
		AdWallManager.getInstance().removeRecommendBar(this);
	}
	
	//获取全屏广告
	public void getShowInterstitialAD(){
		
        final InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
        // Both buttons only close the dialog, and the two string resources supply the confirm and
        // cancel labels.
        interstitialAdManager.showInterstitialAdDialog(this, new InterstitialAdView.OnInterstitialListener() {
        	
            @Override
            public void onSureListener() {             
            	interstitialAdManager.cancelInterstitialAdDialog();
            }
            @Override
            public void onCancelListener() {      	
            	interstitialAdManager.cancelInterstitialAdDialog();
            }
        }, com.chunlei.apshid.R.string.union_boyaagameAD_btnConfirm, com.chunlei.apshid.R.string.union_boyaagameAD_btnCancel);
			
	}
	
	//获取数独广告
	public void getShowSudokuDialog(){
		
		AdWallManager.getInstance().showSudokuDialog(this, true);
	}
	
	//清空所有广告
	public void clearAllAD(){
		AdDataManagement.getInstance().clearAll(this);
	}
	
	/**
	 * Back and Menu are passed to HandlerManager on the Lua thread, keyed by the key code, and
	 * return true; every other key returns false.
	 */
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:

			// Copied to a final local so the Runnable can capture it.
			final int kc = keyCode;
			runOnLuaThread(new Runnable() {
				public void run() {
					HandlerManager.getHandlerManager().handler(kc, "", "");
				}
			});
			handled = true;

			break;
		}


		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		//友盟推送消息跳转
		NotificationHelper.umengNotification(this,intent);
		// setIntent makes later getIntent calls return this intent, and it is set before
		// HandlerManager handles the intent.
		if (intent != null) {	
            setIntent(intent);
            HandlerManager.getHandlerManager().handle("onNewIntent", intent);
        }

		super.onNewIntent(intent);
	}	
	
	protected void onStart() {
		super.onStart();
		// Shown on every start while the dialog exists, sized to the display in pixels so it
		// covers the whole screen.
		if (null != mStartDialog) {
			mStartDialog.show();
			// set Dialog fullscreen
			android.view.WindowManager.LayoutParams params = mStartDialog.getWindow().
					getAttributes();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// getMetrics overwrites dm with the current display's size.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			params.height = dm.heightPixels;
			mStartDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	protected void onResume() {	
		super.onResume();
		Umeng.onResume(this);
		GCMHelper.getInstance().onResume();

		// Returning to the foreground cancels the scheduled allowance alarm and clears every
		// notification.
		AlarmHelper.cancelBankruptAllowanceAlarm(this);
		NotificationHelper.cancelAllNotify(this);
		
		FBEntity.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
		// The overlay is added through the application's WindowManager rather than this activity's
		// window, so it is taken down when the activity pauses.
		dismissBackgroundDialog();
		FBEntity.getInstance().onPause(this);
	}

    @Override
    protected void onBeforeKillProcess() {
        // Flushes queued analytics work and records the pause before the base class ends the
        // process.
        Umeng.runDelayTasks();
        Umeng.onPause(this);

    	super.onBeforeKillProcess();
    }
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Dialogs and overlays are removed before the helpers are released, and super.onDestroy
		// runs last.
		dismissBackgroundDialog();
		dismissStartDialog();
		dismissLanveriaProgressDialog();
		EmbedWebView.releaseInstance();
		UniPayHelper.onDestroy();
		ShareHelper.stopSDK(this);
		FBEntity.getInstance().onDestroy(this);
		
		super.onDestroy();
	}

	/**
	 * Reads this package's versionName and versionCode; if the lookup fails, the previous values
	 * remain.
	 */
	public void initVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(mActivity
					.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * 显示加载浮层，10秒后自动关闭
	 */
	public void showBackgroundDialog() {
		// Shows the overlay only while the activity is alive and queues 517 to close it after 10
		// s; exceptions are printed rather than thrown.
		try {
			if (mActivity != null && !mActivity.isFinishing()) {
				showFloatLoadingScene();
				getGameHandler().sendEmptyMessageDelayed(517, 10 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives a 1 s grace period before 517 closes the overlay.
	 */
	private void sendDelayMessageToDismissBackgroundDialog() {
		getGameHandler().sendEmptyMessageDelayed(517, 1000);
	}
	
	
	
	public void dismissBackgroundDialog() {
		try {
			// When the overlay was actually removed and no show (515) is queued, queued auto-close
			// messages are dropped so a stale one cannot close a later overlay. If nothing was
			// shown, queued 517 messages stay.
			if (dismissFloatLoadingScene() && !getGameHandler().hasMessages(515)) {
				getGameHandler().removeMessages(517);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Adds the overlay once and returns true; if it is already in the window, the method returns
	 * false and changes nothing.
	 */
	private boolean showFloatLoadingScene() {
		boolean result = false;
		if (!isFloatLoadingSceneAddedToWindow) {
			createFloatLoadingScene();
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			// Layout params are built on first use and reused afterwards.
			if (mFloatLoadingParams == null) {
				WindowManager.LayoutParams p = new WindowManager.LayoutParams();
				// 设置window type
				p.type = WindowManager.LayoutParams.TYPE_PHONE;
				// 设置图片格式，效果为背景透明
				p.format = PixelFormat.RGBA_8888;
				// Landscape orientation is requested while the overlay window is shown.
				p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

				// 设置悬浮窗口长宽数据
				p.width = ViewGroup.LayoutParams.MATCH_PARENT;
				p.height = ViewGroup.LayoutParams.MATCH_PARENT;

				// 设置浮动窗口不可聚焦
				p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

				// The final size is the inherited mWidth and mHeight, which replace the
				// MATCH_PARENT values set above.
				p.width = mWidth;
				p.height = mHeight;

				mFloatLoadingParams = p;
			}

			// The rotation starts before the view is added to the window.
			playFloatLoadingSceneAnimation();
			windowManager.addView(mFloatLoadingScene, mFloatLoadingParams);
			isFloatLoadingSceneAddedToWindow = true;
			result = true;
		}
		return result;
	}

	/**
	 * Removes the overlay and stops its animation; it returns true only if the overlay was in the
	 * window.
	 */
	private boolean dismissFloatLoadingScene() {
		boolean result = false;
		if (isFloatLoadingSceneAddedToWindow) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mFloatLoadingScene);
			stopFloatLoadingSceneAnimation();
			isFloatLoadingSceneAddedToWindow = false;
			result = true;
		}
		return result;
	}

	private void playFloatLoadingSceneAnimation() {
		if (mLoadingCoinView == null) {
			mLoadingCoinView = (ImageView) mFloatLoadingScene
					.findViewById(com.chunlei.apshid.R.id.loadingcoin1);
		}

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				com.chunlei.apshid.R.anim.loading_coin_rotate);
		// A linear interpolator keeps the coin's rotation at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			mLoadingCoinView.startAnimation(operatingAnim);
		}
	}

	private void stopFloatLoadingSceneAnimation() {
		if (mLoadingCoinView != null) {
			mLoadingCoinView.clearAnimation();
		}
	}

	private void createFloatLoadingScene() {

		// Inflated with the application context and no parent, since the view is added straight to
		// the WindowManager.
		if (mFloatLoadingScene == null) {
			mFloatLoadingScene = LayoutInflater.from(getApplicationContext())
					.inflate(com.chunlei.apshid.R.layout.loading_scene, null);
		}

	}
	
	private AppStartDialog mStartDialog;
	/**
	 * Scans all installed packages for a case-insensitive name match; when callBackLua is true, a
	 * match also posts showUninstallAppDlg to Lua.
	 */
	private boolean isAvilible(Context context, String packageName, Boolean callBackLua) { 
		 PackageManager packageManager = context.getPackageManager(); 
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); 
		 for ( int i = 0; i < pinfo.size(); i++ ) { 
			 if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				 if (callBackLua) {
					 try {
						 mActivity.runOnLuaThread(new Runnable() {
								public void run() {
								
									HandlerManager.getHandlerManager().luaCallEvent("showUninstallAppDlg", "");
								}
							});
					} catch (Exception e) {

					}
				}
				 return true;
			 }
		 } 
		 return false; 
	 }
		public void uninstallApk(Context context, String packName) {
		 // Opens the system uninstall prompt for packName only if that package is installed, and
		 // sends no Lua event.
		 if (isAvilible(context, packName, false)) {
			 Uri uri = Uri.parse("package:" + packName);
			 
			 Intent intent = new Intent(Intent.ACTION_DELETE, uri);

			 
			context.startActivity(intent); 
		}
	 }

	/**
	 * repeat is the pattern index to repeat from, or -1 to play the pattern once (Vibrator.vibrate
	 * semantics).
	 */
	public static void vibrate(long[] pattern, int repeat) {
	    // Looks up the service on each call and keeps it for stopVibrate; mActivity must already
	    // be set.
	    vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
	    vib.vibrate(pattern, repeat);
	}
	
	
	public static void stopVibrate() {
	    // Does nothing if vibrate has never run.
	    if (vib != null) {
	        vib.cancel();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cases fall through: an image result that is not RESULT_OK, or whose helper is null,
		// drops to the next check and finally to default, which reports it to Lua.
		switch (requestCode) {
		case UploadImageHelper.PHOTO_PICKED_WITH_DATA:
		case UploadImageHelper.CAMERA_PICKED_WITH_DATA:
		case UploadImageHelper.CROP_IMAGE_REQUEST_CODE:
			UploadImageHelper.onActivityResult(requestCode, resultCode, data);
			break;
		case SaveHeadImage.CAMERA_PICKED_WITH_DATA:
		case SaveHeadImage.HEAD_PICKED_WITH_DATA:
			// A taken photo goes on to the crop, a cropped or picked one is saved and uploaded, by
			// the SaveHeadImage that started them; a cancelled one reaches Lua below.
			if (resultCode == RESULT_OK && saveHeadImage != null) {
				if (requestCode == SaveHeadImage.CAMERA_PICKED_WITH_DATA) {
					saveHeadImage.doCropPhoto(data);
				} else {
					saveHeadImage.onSaveBitmap(data);
				}
				break;
			}
		case SaveImage.PHOTO_PICKED_WITH_DATA:
			// A picked image goes to the SaveImage of request 810; a cancelled pick reaches Lua below.
			if (resultCode == RESULT_OK && saveImage != null) {
				saveImage.onSaveBitmap(data);
				break;
			}
		default:			
			// A null result Intent is replaced with an empty one so the request and result codes
			// can travel to Lua under code 1225.
			if (null == data) {
				data = new Intent();
			}
        	data.putExtra("onRequestCode", requestCode);
            data.putExtra("onResultCode", resultCode); 
            HandlerManager.getHandlerManager().handler(1225, data , "");
			break;
		}
		// Every result, whichever case handled it above, is also offered to the social, checkout
		// and payment helpers and then to the base class.
		FBEntity.getInstance().onActivityResult(this, requestCode, resultCode, data);
		GoogleCheckoutHelper.getInstance(this).onActivityResult(requestCode,resultCode,data);
		UniPayHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);				
	}
	
	 /**
     * 显示开场Dialog
     */
	public void showStartDialog() {
        // Creates a dialog only when none exists, and resets bothReady so two more close calls are
        // needed.
        if (mStartDialog == null) {
            mStartDialog = new AppStartDialog(this);
            mStartDialog.show();
            bothReady = 0;
        }		
	}
	 /**
     * 关闭开场Dialog
     */
    public void dismissStartDialog() {
        // Clearing the field stops onStart from showing the dialog again and lets showStartDialog
        // build a new one.
        if (mStartDialog != null) {
            if (mStartDialog.isShowing()) {
                mStartDialog.dismiss();
            }
            mStartDialog = null;
        }
    }

	public LanveriaProgressDialog progressDialog;
    public void dismissLanveriaProgressDialog() {  	
    		// The field is cleared only when the dialog was showing, so a dialog that is not
    		// showing stays referenced.
    		if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    }
    
    /**
     * 被调用两次后关闭开场动画
     */
    public void dismissStartDialogByJavaAndLua(){
        // Closes on exactly the second call, for example the 8 s timer plus one other request.
        // Later calls do nothing until showStartDialog resets the count.
        bothReady++;
        if(bothReady == 2){
            dismissStartDialog();
        }
    }

	
	/**
	 * Forwards every message to onHandleMessage on the thread where the handler was created.
	 */
	public class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {			
			onHandleMessage(msg);
		}

	}
}
