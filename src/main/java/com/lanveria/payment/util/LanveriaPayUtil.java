/*
 * Entry points for paying directly with a chosen PayModelEnum. payDirectly validates and
 * normalizes the goods parameters, then dispatches on model.payType. A payType of "sdk" goes to
 * BPayProxy.openSdkWindow and "web" goes to BUtility.startByMode. "sms" goes to paySms, except
 * ZINGMOBILE, which first asks for confirmation in a dialog. Any other payType does nothing, and
 * no callback fires. paySms resets the statistics, then wraps the caller's callback so that each
 * outcome also records a "reback" event and sends the collected pay data.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.imps.PaySmsCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.HashMap;

public class LanveriaPayUtil {
    final static String tag = LanveriaPayUtil.class.getSimpleName();

    
    
	/**
	 * 以部分支付方式直接支付
	 * 
	 * @param context
	 * @param goodsParams
	 *            商品公共参数集合
	 * @param model
	 *            支付方式
	 * @param callback
	 *            支付回调
	 */
	public static void payDirectly(final Activity context,
			HashMap<String, String> goodsParams, final PayModelEnum model, final ByPayCallback callback){
		// Failed validation returns without calling the callback.
		if (!BUtility.checkGoodsParameter(context, goodsParams)) {
			return;
		}
		// All later steps use this returned map, not the caller's goodsParams.
		final HashMap<String, String> mygoodsParams = BConstant.setParameterMap(goodsParams);
		BConstant.checkBasicInfo();
		String payType = model.payType;
		
		if ("sdk".equals(payType)) { // sdk直接支付
            BPayProxy iPayProxy = new BPayProxy();
            iPayProxy.openSdkWindow(context, model.pmode, mygoodsParams,callback);
        }else if("web".equals(payType)){ //网页支付
        	 BUtility.startByMode(context, model.pmode, mygoodsParams, callback);
        }else if ("sms".equals(payType)) {//短信
            if (model == PayModelEnum.ZINGMOBILE) {
            	BDialogUtilNew mBDialogUtilNew = new BDialogUtilNew(context,true);
            	BDebug.d(tag,"params: "+mygoodsParams);
				// desc and amt fill the dialog text; amt must parse as a number ("30" becomes
				// 30.0), or Double.valueOf throws before the dialog appears.
				String name = mygoodsParams.get("desc");
				double price = Double.valueOf(mygoodsParams.get("amt"));					       					
				String showTxt = context.getResources().getString(R.string.fanti_sms_tip_dialog,name, price);    					
				mBDialogUtilNew.showDialog("", showTxt, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.submit), new  BDialogUtilNew.IDealDialog() {
					
					@Override
					public void okDeal(View v) {
						// Confirming calls paySms, which validates and maps the already-mapped
						// parameters a second time.
						paySms(context, mygoodsParams, callback,true);
					}
					
					@Override
					public void cancleDeal(View v) {
						// Declining ends the flow here: no SMS is sent, and the caller receives a
						// failure rather than a separate cancel event.
						if (callback != null) {
							callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "PAY CANCEL");
						}
					}
				});                
            }else {
                paySms(context, mygoodsParams, callback,true);
            }
        }
		return;
	}
    /**
     *  短信支付
     * @param context
     * @param params
     * @param resultCallback
     * @param isShowProgress
     */
    public static void paySms(final Activity context, 
            HashMap<String, String> params, 
            final ByPayCallback resultCallback,
            final boolean isShowProgress){
    	if(!BUtility.checkGoodsParameter(context, params)){
    		return;
    	}
        BConstant.checkBasicInfo();
        
        final HashMap<String, String> parameterMap = BConstant.setParameterMap(params);
        // The anonymous callback below forwards each outcome to this wrapper, not to
        // resultCallback directly.
        final PaySmsCallback payCallback = new PaySmsCallback(context,resultCallback);
        
        // This must run before smsPay so that the "start" event is already recorded when a result
        // later adds "reback" and sends the batch.
        pdataInit(context,parameterMap);
        
        BUtility.smsPay(context, parameterMap, new ByPayCallback(){

            @Override
            public void onPaySuccess(LanveriaPayResultCodes statusCode, String msg) {
                if(payCallback != null){
                	payCallback.onPaySuccess(statusCode, msg);
                }
                
                // ptype "1" marks success and "2" marks failure; the caller is notified first, and
                // the batch is sent with the same parameter map.
                PayDataUtility.setPtype("1");
                PayDataUtility.addPayData("reback", "","");
                PayDataUtility.sendPayData(parameterMap);
            }

            @Override
            public void onPayFailure(LanveriaPayResultCodes statusCode, String errmsg) {
            	 if(payCallback != null){
                 	payCallback.onPayFailure(statusCode, errmsg);
                 }
            	 
            	PayDataUtility.setPtype("2");
            	PayDataUtility.addPayData("reback", "","");
            	PayDataUtility.sendPayData(parameterMap);
            }

			// Order creation is only forwarded, and no pay data is recorded or sent at this point.
			@Override
			public void onOrderCreated(String orderId, String pmode,
					HashMap<?, ?> paramsMap) {
				 if(payCallback != null){
	                payCallback.onOrderCreated(orderId, pmode, paramsMap);
	             }
				 
			}
            
        }, isShowProgress);
    }
    
    
    /**
     * 初始化pdata
     * @param context
     * @param parameterMap
     */
    private static void pdataInit(Context context, HashMap parameterMap) {
		// 启动统计
    	String gproductid = (String) parameterMap.get("flow");
		// The "flow" entry serves as the product id for statistics; the cast above expects that
		// value to be a String.
		StatisticsManager.getInstance().init(context,gproductid,parameterMap);
		// 清除之前存在的数据
		StatisticsManager.getInstance().clearEvent();
		// 添加start
		PayDataUtility.addPayData("start", "","");
		
	}
}
