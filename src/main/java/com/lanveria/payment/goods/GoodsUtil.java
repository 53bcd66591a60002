/*
 * Loads the goods for one payment mode on a background thread and passes them to a callback on the
 * main thread. It shows a loading dialog and requests the goods URL with sid, appid and pmode
 * taken from the shared basic info map. It saves any nameprice array under name_price plus pmode,
 * then turns each element of the result array into a Goods. Items are dropped according to their
 * first_pay value and the isFirstPay flag, some keys are renamed, and any failure returns the
 * items built so far.
 */
package com.lanveria.payment.goods;

import android.content.Context;
import android.os.AsyncTask;

import com.lanveria.payment.R;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsUtil {
	private static final String tag = GoodsUtil.class.getSimpleName();
    public static final String KEY_LANVERIA_COIN ="pcoins";
    public static final String KEY_GAME_COIN = "pchips";
    /**
     * Maps server key names to the names stored in each parameter map; keys not listed keep their
     * names. The price and coin setters read the original JSON names, not these.
     */
    static HashMap<String ,String> keyTransfer = new HashMap<String,String>(); 
    static{//转换key
    	keyTransfer.put("pamount", "amt");
    	keyTransfer.put("getname", "desc");
    	keyTransfer.put("id", "productId");
    }
	/**
	 * 获取商品列表
	 * @param context
	 * @param pmode
	 * @param callback
	 */
	public static void getGoodsList(final Context context, final String pmode, final Callback<List<Goods>> callback) {
		// Shown before the task starts; the finally block in doInBackground closes it whether
		// parsing succeeds or throws.
		BProgressDialogUtil.showDialog(context, context.getString(R.string.msg_loading_goods));
		new AsyncTask<String, Integer, List<Goods>>() {
			@Override
			protected List<Goods> doInBackground(String... params) {
				List<Goods> gudesList = new ArrayList<Goods>();
				try {
					// The default makes the array parse below yield an empty list when the request
					// returns null or a non-200 status.
					String responseStr = "[]";
					HashMap<String, String> map = BConstant.getBasicInfoMap();
					String sid = map.get("sid");
					String appid = map.get("appid");
					String goodsUrl = BConstant.getGoodsApiUrl(sid, appid,
							pmode);
					BDebug.d(tag, "goods url: "+goodsUrl);
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("sid", sid);
					paramMap.put("appid", appid);
					paramMap.put("pmode", pmode);
					HashMap httpResult = BHttpRequest
							.requestNewGet(context, goodsUrl, paramMap);
					if (httpResult != null
							&& ((Integer) httpResult.get("code")) == 200) {
						responseStr = httpResult.get("result").toString();
						JSONObject joRoot = new JSONObject(responseStr);
						// If the body's own code is not 200, responseStr still holds the whole
						// object text, the array parse below throws, and an empty list is
						// returned.
						if (joRoot.getInt("code") == 200) {
							if (!joRoot.isNull("nameprice")) {
								// Cached per mode, e.g. pmode 410 is stored under name_price410.
								BUtility.saveVlaue(context, "name_price"+pmode, joRoot.getJSONArray(
										"nameprice").toString(), String.class);
							}
							responseStr = joRoot.getJSONArray("result")
									.toString();
						}
					}
					BDebug.i("product", "商品: " + httpResult);
					JSONArray jaProduct = new JSONArray(responseStr);
					// True only when the basic info map holds "1", case ignored, under isFirstPay.
					boolean isFirstPay = false;
					if(BConstant.getBasicInfoMap().containsKey("isFirstPay")
							&&"1".equalsIgnoreCase(BConstant.getBasicInfoMap().get("isFirstPay"))){
						isFirstPay = true;
					}
					int len = jaProduct.length();
					for (int i = 0; i < len; i++) {
						Goods goods = new Goods();
						boolean keepGoods = true;
						HashMap<String, String> goodsParams = new HashMap<String, String>();
						JSONObject goodelement= jaProduct.getJSONObject(i);
						for (Iterator<String> ite = goodelement.keys(); ite.hasNext(); ) {
							String paramKey=ite.next();
							String paramValue=goodelement.optString(paramKey);
							// Case table: a first-pay user with first_pay -1 drops the item, a
							// non-first-pay user with first_pay 1 drops it, and any other value or
							// a missing key keeps it.
							if(isFirstPay 
									&& paramKey.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) 
									&& Goods.GOOD_FIRST_PAY_HIDE.equalsIgnoreCase(paramValue)){//首充商品在 不需要显示的情况下
								keepGoods = false;
								// Leaving early discards the half-filled goodsParams, because
								// keepGoods is now false.
								break;
							}
							if(!isFirstPay 
									&& paramKey.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) 
									&& Goods.GOOD_FIRST_PAY_SHOW.equalsIgnoreCase(paramValue)){//普通商品（不需要显示首充商品的情况下）
								keepGoods = false;
								break;
							}
							//转换key
							String changedKey = keyTransfer.get(paramKey);
							if(changedKey != null){
								paramKey = changedKey;
							}
							goodsParams.put(paramKey, paramValue);
						}
						if(keepGoods){
							goods.setParameterMap(goodsParams);
							// Coins and price come straight from the element with 0 defaults, so
							// an element without pchips gets 0 game coins.
							goods.setBLanveriaCoins(goodelement.optLong(KEY_LANVERIA_COIN,0));
							goods.setBGameCoins(goodelement.optLong(KEY_GAME_COIN,0));
							goods.setBPrice(goodelement.optDouble("pamount",0));
							gudesList.add(goods);
						}
					}
					return gudesList;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					BProgressDialogUtil.closeDialog(context);
				}
				// Reached only after an exception; returns the items added before it, possibly
				// none.
				return gudesList;
			}

			@Override
			protected void onPostExecute(List<Goods> result) {
				// Runs on the main thread; result is never null, at worst empty.
				callback.onCallback(result);
			}
		}.execute("");
	}
}
