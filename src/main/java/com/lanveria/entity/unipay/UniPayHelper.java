/*
 * Links the game's Lua side with the payment SDK through static methods. initUnipay reads a JSON
 * config and, when its required keys are present, registers a one-shot receiver and starts
 * ByPayApi. When the SDK broadcasts that preloading has finished, the receiver sends the available
 * pay models to Lua as the unipayInitFinish event. A payment starts either from showPayScene,
 * which puts the goods view in a full-screen dialog, or from payDirectly, which pays with fields
 * parsed from JSON. Both paths share mCallback. That callback remembers the latest order's pmode
 * and orderId and, on success, may forward purchase data to Lua before it shows a toast.
 */
package com.lanveria.entity.unipay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginesh.Game;
import com.lanveria.enginesh.SHApplication;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ShoppingViewInterface;
import com.lanveria.util.JsonUtil;
import com.chunlei.apshid.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniPayHelper {
	/**
	 * Expects a JSON object string. If sid, appid, sitemid, mid or payCnHost is empty, nothing
	 * happens. Any exception ends the call without a report.
	 */
	public static void initUnipay(String jsonstr){
		if(jsonstr != ""){
			try{
				JSONObject jsonObject = new JSONObject(jsonstr);
    			if(jsonObject != null){
    				// optString returns an empty string for a missing key, so absent fields become
    				// "" rather than null.
    				String sid = jsonObject.optString("sid");
    				String appid = jsonObject.optString("appid");
    				String sitemid = jsonObject.optString("sitemid");
    				String mid = jsonObject.optString("mid");
    				String isFirstPay = jsonObject.optString("isFirstPay");
    				String gameVersion = jsonObject.optString("gameVersion");
    				String payCnHost = jsonObject.optString("payCnHost");
    				String isPrintLog = jsonObject.optString("isPrintLog");
    				String useDebugApi = jsonObject.optString("useDebugApi");
    				String debugOperator = jsonObject.optString("debugOperator");
    				String goodsApi = jsonObject.optString("goodsApi");
    				
    				// 必填参数齐全时才初始化
    				if(sid != null && !sid.equals("") && appid != null && !appid.equals("") && sitemid != null
    						&& !sitemid.equals("") && mid != null && !mid.equals("") && payCnHost != null
    						&& !payCnHost.equals("")){
    					// A missing goodsApi falls back to a built-in template with %s
    					// placeholders for sid, appid and pmode.
    					if(goodsApi == null || goodsApi.equals("")){
    						goodsApi = "http://pay.example/get_product_api.php?sid=%s&appid=%s&pmode=%s";
    					}
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("sid", sid);
						params.put("appid", appid);
						params.put("sitemid", sitemid);
						params.put("mid", mid);
						// isFirstPay and gameVersion are passed even when they are empty; pversion
						// is always the fixed value shown.
						params.put("isFirstPay",isFirstPay);
						params.put("gameVersion", gameVersion);
						params.put("payCnHost", payCnHost);
						params.put("goodsApi", goodsApi);
						params.put("pversion", "v1.0.0");
						// The debug keys are added only when set. isPrintLog and useDebugApi are
						// added only for the exact value "1", and debugOperator for any non-empty
						// value.
						if(isPrintLog.equals("1")){
							params.put("isPrintLog", isPrintLog);
						}
						if(useDebugApi.equals("1")){
							params.put("useDebugApi", useDebugApi);
						}
						if(!debugOperator.equals("")){
							params.put("debugOperator", debugOperator);
						}
						// The receiver is registered before init starts the SDK, so it is already
						// listening for the preload-finished broadcast.
						registerReceiver(); //添加广播接收器
						ByPayApi.init(SHApplication.getInstance(),
						params);
    				}
    			}
			}catch(JSONException e){
			}catch(Exception e){
				
			}
		}
	}
	
	// 将Activity结果转交给支付SDK
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		ByPayApi.notifyonActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * One static instance serves both showPayScene and payDirectly. Because of that, a success is
	 * paired with whichever order was created last.
	 */
	public static final ByPayCallback mCallback = new ByPayCallback() {
		// These stay empty until onOrderCreated runs, so a success reported before any order sends
		// empty pmode and orderId to Lua.
		private String orderId = "";
		private String pmode = "";
		@Override
		public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
			Log.v("onPaySuccess", "code:"+code+"msg:"+msg);
			// The message is searched for two marker strings. A message with
			// "-INAPP_PURCHASE_DATA-" goes to onPaySuccessCheckout, and one with
			// "-TWMOBILE_PURCHASE_DATA-" goes to onPaySuccessTWMobile. Any other message only
			// triggers the toast.
			if(msg != null && msg != ""){
				if(msg.indexOf("-INAPP_PURCHASE_DATA-") != -1){
					onPaySuccessCheckout(msg, pmode, orderId);
				}else if(msg.indexOf("-TWMOBILE_PURCHASE_DATA-") != -1){
					onPaySuccessTWMobile(msg, pmode, orderId);
				}
			}
			Game.mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(Game.mActivity, R.string.unipay_success, Toast.LENGTH_SHORT).show();	
				}
			});
		}

		@Override
		public void onPayFailure(LanveriaPayResultCodes code,final String msg) {
			Log.v("onPayFailure", "code:"+code+"msg:"+msg);
			Game.mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A null failure message produces no toast.
					if(msg != null){
					Toast.makeText(Game.mActivity, "onPayFailure:"+msg, Toast.LENGTH_LONG).show();	
					}
					
				}
			});
	
		}

		@Override
		public void onOrderCreated(final String orderId,String pmode,
				HashMap<?, ?> paramsMap) {
			Log.v("onOrderCreated", "pmode:"+pmode+"orderId:"+orderId);
			// Saved so the later onPaySuccess can tag its Lua event with this order's pmode and
			// orderId.
			this.pmode = pmode;
			this.orderId = orderId;
			Game.mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(Game.mActivity,
							"orderId:" + orderId, Toast.LENGTH_SHORT).show();	
				}
			});
		}

	};
	
	public static void onPaySuccessTWMobile(String msg, String pmode, String orderId){
		// Only the text after the first marker is sent, as dataSignature. For
		// "abc-TWMOBILE_PURCHASE_DATA-", split drops the trailing empty string, leaving length 1,
		// so nothing is sent.
		String[] msgArr = msg.split("-TWMOBILE_PURCHASE_DATA-");
		if(msgArr.length > 1){
			String dataSignature = msgArr[1];
			
			/*Put json Data*/
			Map<String, String> jsonResult = new HashMap<String, String>();
			jsonResult.put("dataSignature", dataSignature);
			jsonResult.put("pmode", pmode);
			jsonResult.put("orderId", orderId);
			final JsonUtil util = new JsonUtil(jsonResult);
			
			// The JSON is built on the caller's thread and then handed to the Lua thread, where it
			// is raised as the TWMobilePay event.
			Game.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("TWMobilePay", util.toString());		
				}
			});
			
		}
	}
	
	public static void onPaySuccessCheckout(String msg, String pmode, String orderId){
		
		
		// Expects the message in the form purchase data, marker, signature. For example,
		// "P-INAPP_PURCHASE_DATA-S" splits into ["P","S"]. P is Base64-encoded and S is sent
		// unchanged.
		String[] msgArr = msg.split("-INAPP_PURCHASE_DATA-");
		if(msgArr.length > 1){
			String purchaseData = msgArr[0];
			String dataSignature = msgArr[1];
			
			String clientVerify = "1";//是否启用客户端验证（启用则为“1”）
			if(purchaseData != null && dataSignature != null){
					// NO_WRAP keeps the encoded data on one line, with no newline characters
					// inside the JSON value.
					String base64SignedData = Base64.encodeToString(
							purchaseData.getBytes(), Base64.NO_WRAP);
					// codeStr is always "1" on this path.
					String codeStr = "1";
					/*Put json Data*/
					Map<String, String> jsonResult = new HashMap<String, String>();
					jsonResult.put("codeStr", codeStr);
					jsonResult.put("base64SignedData", base64SignedData);
					jsonResult.put("dataSignature", dataSignature);
					jsonResult.put("clientVerify", clientVerify);
					jsonResult.put("pmode", pmode);
					jsonResult.put("orderId", orderId);
					final  JsonUtil util = new JsonUtil(jsonResult);
					Log.v("UniPayHelper --- onActivityResult",
							"purchaseDataAndSignature:" + util.toString());
		
					Game.mActivity.runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							// Runs on the Lua thread and delivers the JSON under the checkout
							// event name given here.
							HandlerManager.getHandlerManager().luaCallEvent("googlecheckout", util.toString());	
						}
					});
					
					
			}
		}
	}
	
	public static void onDestroy(){
		ByPayApi.notifyDestroy();
	}
	
	public static void showPayScene(){
		// Builds the same unipay_scene layout as UniPayActivity, but inside a full-screen Dialog
		// over the game activity, so no separate activity is started.
		final View unipaySceneView =  LayoutInflater.from(Game.mActivity).inflate(R.layout.unipay_scene, null);
    	// 在一个对话框中显示支付界面
    	final Dialog uniPayDialog = new Dialog(Game.mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    	uniPayDialog.setContentView(unipaySceneView);
    	uniPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			//界面消失时通知支付SDK销毁
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal notifies the SDK. This includes the cancel button and the back
				// key, which dismisses a cancelable Dialog.
				ByPayApi.notifyDestroy();
			}
		});
    	
    	// 请求支付商品界面
    	final ShoppingViewInterface shoppingView  = 
    			ByPayApi.requestGoodsView(Game.mActivity, mCallback, new BasicNameValuePair("flow", "0"));
    	
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	ViewGroup shoppingViewParent = (ViewGroup)unipaySceneView.findViewById(R.id.parent_shopping_view);
    	/*
    	 * 支付视图若已有父容器, 先将其移除再添加
    	 */
    	View byPayView = shoppingView.getView();
    	// addView throws IllegalStateException for a child that already has a parent. This can
    	// occur if the SDK returns a view that an earlier dialog still holds.
    	if(byPayView.getParent() != null){
    		ViewGroup oldParent = (ViewGroup)byPayView.getParent();
    		oldParent.removeView(byPayView);
    	}
    	shoppingViewParent.addView(byPayView, params);
    	
    	final Button btnGameCoin = (Button)unipaySceneView.findViewById(R.id.btn_game_coin); // 游戏币
    	btnGameCoin.setOnClickListener(new View.OnClickListener() { //0:游戏币支付
			
			@Override
			public void onClick(View v) {
				shoppingView.setFilter(0);
			}
		});
    	
    	final Button btnLanveriaCoin = (Button)unipaySceneView.findViewById(R.id.btn_lanveria_coin); // j币
    	// As in UniPayActivity, this button starts hidden, so only filter 0 can be reached by
    	// touch.
    	btnLanveriaCoin.setVisibility(View.GONE);
    	btnLanveriaCoin.setOnClickListener(new View.OnClickListener() { // 1:J币支付
			
			@Override
			public void onClick(View v) {
				shoppingView.setFilter(1);
			}
		});
    	
	   	ImageButton btnBack = (ImageButton)unipaySceneView.findViewById(R.id.unipay_cancel_button);
    	btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uniPayDialog.dismiss();
			}
		});
    	
    	// 当服务端物品类型可用状态发生变化时将会至此回调
    	ByPayApi.setOnGoodsTypeStatuChangedListener(new ByPayApi.OnGoodsAvailableStatuChangedListener() {
			
			@Override
			public void onGoodsAvailableStatuChanged(
					SparseArray<Boolean> goodsAvailable) {
					// The listener captures this dialog's buttons. Keys 0 and 1 match the filter
					// values those buttons set.
					btnGameCoin.setEnabled(goodsAvailable.get(0));
					btnLanveriaCoin.setEnabled(goodsAvailable.get(1));
			}
		});
    	
    	// 显示界面
    	uniPayDialog.show();
	}
	
	/**
	 * Reads pamount, ptype, getname, pmode, flow, pchips and productId, with missing ones as empty
	 * strings, and passes them to the private overload. Bad JSON ends the call without a report.
	 */
	public static void payDirectly(String jsonstr){
		if(jsonstr != ""){
			try{
				JSONObject jsonObject = new JSONObject(jsonstr);
    			if(jsonObject != null){
    				String pamount = jsonObject.optString("pamount");
    				String ptype = jsonObject.optString("ptype");
    				String getname = jsonObject.optString("getname");
    				String pmode = jsonObject.optString("pmode");
    				String flow = jsonObject.optString("flow");
    				String pchips = jsonObject.optString("pchips");
    				String productId = jsonObject.optString("productId");
    				payDirectly(pamount,ptype,getname,pmode,flow,pchips,productId);
    			}
			}catch(JSONException e){
			}catch(Exception e){
				
			}
		}
	}
	
	// 直接支付接口
		private static void payDirectly(String pamount, String ptype, String getname,String pmode,String flow,
				String pchips,String productId) {

			// Keys are renamed for the SDK: pamount becomes amt and getname becomes desc. The
			// other keys keep their names.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("amt", pamount);

			paramsMap.put("ptype", ptype);
			paramsMap.put("desc", getname);
			paramsMap.put("flow", flow);
			paramsMap.put("pchips", pchips);
			paramsMap.put("pmode", pmode);
			paramsMap.put("productId", productId);
			// 更新支付环境
			ByPayApi.updateBasicInfo(new BasicNameValuePair("flow",flow));
			// The pay model is looked up from pmode. The flow was pushed to the SDK just before,
			// so this payment runs with it.
			PayModelEnum pmodel = PayModelEnum.getModelByPmode(pmode);
			try {
				LanveriaPayUtil.payDirectly(Game.mActivity, paramsMap, pmodel, mCallback);
			} catch (final Exception e) {
				Game.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Game.mActivity, e.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		public static void registerReceiver(){
			// Unregisters itself on its first delivery, so each registration handles only one
			// preload-finished broadcast.
			BroadcastReceiver initFinishReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Game.mActivity.unregisterReceiver(this);
					final List<PayModelEnum> supportPayModels = ByPayApi.getAvailablePayModels(Game.mActivity);

					// With no available models nothing is sent, and Lua never receives
					// unipayInitFinish.
					if(supportPayModels != null && supportPayModels.size() != 0){
						int count = supportPayModels.size();
						
						JSONArray itemsJsonArr = new JSONArray();
						// 拼接总体Items数组jsonObject
						for(int i = 0;i < count;i++){
							HashMap<String, String> supportPayModelsMap = new HashMap<String, String>();
							supportPayModelsMap.put("pname", supportPayModels.get(i).name());
							supportPayModelsMap.put("pmode", supportPayModels.get(i).pmode);
							supportPayModelsMap.put("payType", supportPayModels.get(i).payType);
							supportPayModelsMap.put("imgUrl", supportPayModels.get(i).imgUrl);
							supportPayModelsMap.put("showValue", supportPayModels.get(i).showValue);
							JsonUtil util = new JsonUtil(supportPayModelsMap);
							// Each model is added to the array as a JSON text string rather than a
							// nested object. The whole array is then stored as text under
							// supportPayModels.
							itemsJsonArr.put(util.toString());
						}
						// 放置`count`与`supportPayModels`
						Map<String, String> jsonResult = new HashMap<String, String>();
						// count is sent as a string; three models give "3".
						jsonResult.put("count", count+"");
						jsonResult.put("supportPayModels", itemsJsonArr.toString());
						final JsonUtil util = new JsonUtil(jsonResult);
						
						Game.mActivity.runOnLuaThread(new Runnable() {
							
							@Override
							public void run() {
								HandlerManager.getHandlerManager().luaCallEvent("unipayInitFinish", util.toString());	
							}
						});
					}
				}
			};
			// 注册广播接收器用来监听初始化已完成
			Game.mActivity.registerReceiver(initFinishReceiver, new IntentFilter(ByPayApi.ACTION_PRELOAD_FINISHED));
		}
		
}
