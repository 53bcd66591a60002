/*
 * Lists the payment methods available to the app in a ListView and switches the owning
 * LanveriaPayDView's goods panel to match the chosen method. The constructor loads the models,
 * binds the adapter and selects position 0, so a method is active as soon as the object exists.
 * Each selection records curPayModelEnum and clears the goods panel. It then installs a MycardPay
 * panel that is built once, fetches a goods list for the pay view's list, or, for FORTUMO, starts
 * an SMS payment straight away. curCoinType holds the coin filter last set through setFilter for
 * later goods lists and the MycardPay panel.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsUtil;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.Sha1;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class Thirdpayment {
	private ListView mListView;
	private ThirdPaymentAdapter mListAdapter;
	private List<PayModelEnum> modelList;
	private Activity mContext;
	private WebPay mWebPay;
	private MycardPay mMycardPay;
	private DynamicInflateView mDynamicInflateView;
	private PayModelEnum curPayModelEnum;
	private LanveriaPayDView mPayView;
	/**
	 * Coin filter passed to MycardPay at construction and to every updateList call; 0 until
	 * setFilter changes it.
	 */
	private int curCoinType = 0 ;

	public Thirdpayment(Activity activity,LanveriaPayDView payView,ListView listview) {
		mContext = activity;
		mPayView = payView;
		mListView = listview;
		initResource();
		// With a null or empty model list this selects nothing and curPayModelEnum stays null.
		onClickConfirm(0);
	}

	private void initResource() {
		modelList = ByPayApi.getAvailablePayModels(mContext);
		findViews();
	}
	
	public void findViews() {
		mListAdapter = new ThirdPaymentAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickConfirm(position);
			}
		});
	}
	private void onClickConfirm(int position) {
		// Out-of-range positions, including 0 on an empty list, are ignored with no selection
		// change.
		if (modelList != null && position >= 0 && position < modelList.size()) {
			mListAdapter.setSelectedPosition(position);
			// Rebinding the rows moves the highlight drawn in getView to the new position.
			mListAdapter.notifyDataSetChanged();

			PayModelEnum model = modelList.get(position);
			onConfirm(model);
		}
	}
	public void onConfirm(final PayModelEnum model) {
		this.curPayModelEnum = model;
		// The goods panel is cleared before every branch; only MY_CARD puts a view back below.
		mPayView.changeGoodsView(null);
		switch (model) {
			case MY_CARD: {
				mPayView.forbiddenCoin(false);
				// The MycardPay panel and its goods fetch happen only on the first MY_CARD
				// selection; later selections reuse the same panel.
				if (mMycardPay == null) {
					mMycardPay = new MycardPay(mContext, R.layout.mycard_popupwindow,
							LanveriaPayDView.mLanveriaPayResultCallback, curCoinType);
					GoodsUtil.getGoodsList(mContext, PayModelEnum.MY_CARD.pmode, mMycardPay);
				}
				mPayView.changeGoodsView(mMycardPay.getContentView());
				break;

			}
		// Every method listed here shares one path: fetch goods for model.pmode, let the model
		// filter them, then show them. The callback reads curCoinType when the goods arrive, so a
		// filter set between request and reply is the one used.
		case GASH_CARD_HK: 
		case MYCARD_NEW: 
		case GASH_CARD_TW: 
		case CHECKOUT: 
		case TAIWAN_SMS: 
		case EASY_2_PAY_MALAYSIA:
		case EASY_2_PAY_THAILAND: 
		case JMT:
		case NGANLUONG:
		case UNIPAY:
		case MOL_MOBILE:
		case INFOBIP:
		case ZINGMOBILE:
		case CODA_INDOSAT:
		case CODA_ESIA:
		case MIMOPAY_UPOINT:
		case TWMOBILE:
		case TW_BIANLIFU:
			mPayView.forbiddenCoin(false);
			GoodsUtil.getGoodsList(mContext, model.pmode, new  Callback<List<Goods>>(){
				
				@Override
				public void onCallback(List<Goods> param) {
					model.filterGoods(mContext, param);
					mPayView.updateList(param , curCoinType);
				}
			});
			break;
		case FORTUMO:
			GoodsUtil.getGoodsList(mContext, PayModelEnum.FORTUMO.pmode,  new  Callback<List<Goods>>(){

				@Override
				public void onCallback(List<Goods> param) {
					HashMap<String, String> goodParam = new HashMap<String, String>();
					// The first good's parameter map drives the SMS payment; with no goods, a
					// default map with amt "1", ptype "0" and the FORTUMO pmode is used instead.
					if(param!=null && param.size()>0){
						goodParam = param.get(0).getParameterMap();
					}else{
						goodParam.put("amt", "1");
						goodParam.put("ptype", "0");
						goodParam.put("pmode", PayModelEnum.FORTUMO.pmode);
						goodParam.put("desc", "萬游戏币");
					}
					// FORTUMO pays immediately on selection, without showing a goods list.
					LanveriaPayUtil.paySms(mContext, goodParam, LanveriaPayDView.mLanveriaPayResultCallback,true);
				}
			});
			break;

		// Other models only leave the goods panel cleared.
		default:
			break;
		}
	}
	
	private void goMarket(String defaultPay) {
		String sign_key = "SIGN_KEY_PLACEHOLDER";
		int loginType = 1;
		long time = System.currentTimeMillis();
		String sitemid = BConstant.getBasicInfoMap().get("sitemid");
		// The signature is the Sha1 of the fields "7", loginType, sitemid, sign_key and time
		// joined by "|", and the same time is sent as t so the two can be checked against each
		// other.
		String key = "7|" + loginType + "|" + sitemid + "|" + sign_key + "|"
				+ time;
		String sign = Sha1.Encrypt(key);
		String timeZoneId = TimeZone.getDefault().getID();
		String lc;
		// A zone id such as "Asia/Hong_Kong" yields HK; every other zone, or a null id, yields TW.
		if (timeZoneId != null && timeZoneId.contains("Hong_Kong")) {
			lc = "HK";
		} else {
			lc = "TW";
		}
		String url = "http://pay.example/m/index.php?app=poker&sid=7&appid="
				+ loginType + "&sitemid=" + sitemid + "&sig=" + sign + "&t="
				+ time + "&lc=" + lc + "&def_channel=" + defaultPay;
		// The WebPay page is built once and later calls only redirect it to the new signed URL.
		if (mWebPay == null) {
			mWebPay = new WebPay(mPayView, defaultPay, url);
		} else {
			mWebPay.redirect(url);
		}
		mPayView.changeGoodsView(mWebPay.getContentView());
		mWebPay.showPage();
	}
	public void clickFirst(){
		// performItemClick fires the list's item listener, which runs onClickConfirm(0);
		// setSelection then scrolls to the first row.
		mListView.performItemClick(null, 0, 0);
		mListView.setSelection(0);
	}
	
	public void setFilter(int type){
		curCoinType = type;
		// Only MY_CARD gets the new filter pushed to its panel; the other methods pick up
		// curCoinType on their next goods fetch.
		switch (curPayModelEnum) {
			case MY_CARD: {
				if(mMycardPay!=null){
					mMycardPay.setFilter(type);
				}
				break;
			}
		default:
			break;
		}
	}
	public PayModelEnum getCurPayModelEnum() {
		return curPayModelEnum;
	}

	public void setCurPayModelEnum(PayModelEnum curPayModelEnum) {
		this.curPayModelEnum = curPayModelEnum;
	}

	/**
	 * Rows come from modelList by position, and selectedPosition marks the row whose highlight
	 * icon is visible.
	 */
	private class ThirdPaymentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = 0;

		public ThirdPaymentAdapter() {
			super();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int res = 0;
			// A null modelList throws inside the try and leaves the count at 0, so the list shows
			// no rows.
			try {
				res = modelList.size();
			} catch (Exception e) {
			}

			return res;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of inflating and
			// looking up the child views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.third_payment_item,
						mListView, false);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.method_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.method_text);
				holder.clickedIcon = (ImageView) convertView
						.findViewById(R.id.bg_clicked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			PayModelEnum model = modelList.get(position);
			// The icon resource is found by name, "paymodel_" followed by the model's imgUrl.
			holder.imgView.setBackgroundResource(BUtility.getResId(mContext,"paymodel_" + model.imgUrl));
			// The highlight is set in both branches, so a recycled row never keeps a stale
			// highlight from its previous position.
			if (selectedPosition == position) {
				holder.clickedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.clickedIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imgView;
		TextView nameView;
		ImageView clickedIcon;
	}
}
