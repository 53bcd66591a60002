/*
 * Builds a goods list for the MY_CARD pay model from an inflated layout. Goods arrive through
 * onCallback, and the coin type can change through setFilter. Both calls redraw the list by
 * passing the last goods, the current coin type and the pay callback to
 * LanveriaPayDView.showGoods. Each value is kept, so whichever call comes later reuses the other
 * one.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;

import java.util.List;

/**
 * The MyCard goods view: receives MyCard's goods and lists those of the coin type; an item pays by MyCard.
 */
public class MycardPay implements Callback<List<Goods>> {
	private final Activity mActivity;
	private final View mContentView;
	private final ListView mList;
	private final ByPayCallback mCallback;
	private int mCoinType;
	private List<Goods> mGoods;

	public MycardPay(Activity activity, int layoutRes, ByPayCallback callback, int coinType) {
		mActivity = activity;
		mCallback = callback;
		mCoinType = coinType;
		// Inflated with no parent, so the caller attaches the view that getContentView returns.
		mContentView = LayoutInflater.from(activity).inflate(layoutRes, null);
		mList = (ListView) mContentView.findViewById(R.id.mycard_goods_list);
	}

	public View getContentView() {
		return mContentView;
	}

	@Override
	public void onCallback(List<Goods> goods) {
		mGoods = goods;
		show();
	}

	public void setFilter(int coinType) {
		mCoinType = coinType;
		show();
	}

	private void show() {
		LanveriaPayDView.showGoods(mActivity, mList, mGoods, mCoinType, PayModelEnum.MY_CARD, mCallback);
	}
}
