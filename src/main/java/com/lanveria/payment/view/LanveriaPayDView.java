/*
 * Builds the shopping screen in code as a horizontal row. The pay-mode list, driven by
 * Thirdpayment, takes one part of the width and a goods frame takes two. The frame shows either
 * the goods list for the current coin type or a web pay page. The view that a page covers is saved
 * so restoreGoodsView can bring it back. One instance exists per activity. getInstance replaces it
 * when the activity changes, and destroy detaches it. updateList fills the goods, reports per-coin
 * availability to the ByPayApi listener, and wires clicks to LanveriaPayUtil.payDirectly with the
 * current mode.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shopping view: the pay-mode list (Thirdpayment) beside the goods of the chosen mode. A web pay
 * page takes the goods' place until restoreGoodsView.
 */
public class LanveriaPayDView implements ShoppingViewInterface {
	/**
	 * This is the only live view. Other code passes null to getInstance to ask whether one is
	 * open.
	 */
	private static LanveriaPayDView instance;
	/**
	 * This is static and shared, keeping the last non-null callback given to getInstance even
	 * across views.
	 */
	public static ByPayCallback mLanveriaPayResultCallback;

	private final Activity mActivity;
	private final LinearLayout mRoot;
	private final FrameLayout mGoodsFrame;
	private final ListView mGoodsList;
	private final Thirdpayment mThirdpayment;
	private View mCurrentView;
	private View mSavedView;
	private List<Goods> mGoods;
	private int mCoinType;

	/** With an activity: the view of that activity, made when needed. With null: the open view, or null. */
	public static LanveriaPayDView getInstance(Activity activity, ByPayCallback callback) {
		if (callback != null) {
			mLanveriaPayResultCallback = callback;
		}
		// A different activity throws away the old view, including its saved and current goods
		// views.
		if (activity != null && (instance == null || instance.mActivity != activity)) {
			destroy();
			instance = new LanveriaPayDView(activity);
		}
		return instance;
	}

	public static void destroy() {
		LanveriaPayDView view = instance;
		// The instance is cleared before cleanup, so a late updateList on the old view sees
		// instance != this and does nothing.
		instance = null;
		if (view != null) {
			// This empties the goods frame and forgets the current view.
			view.changeGoodsView(null);
			if (view.mRoot.getParent() != null) {
				((ViewGroup) view.mRoot.getParent()).removeView(view.mRoot);
			}
		}
	}

	private LanveriaPayDView(Activity activity) {
		mActivity = activity;
		mRoot = new LinearLayout(activity);
		mRoot.setOrientation(LinearLayout.HORIZONTAL);
		ListView modeList = new ListView(activity);
		// The weights are 1 and 2 with zero widths, so the mode list gets a third of the row and
		// the goods frame two thirds.
		mRoot.addView(modeList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		mGoodsFrame = new FrameLayout(activity);
		mRoot.addView(mGoodsFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
		// The goods list is not attached until the first updateList puts it in the frame.
		mGoodsList = new ListView(activity);
		mThirdpayment = new Thirdpayment(activity, this, modeList);
	}

	@Override
	public View getView() {
		return mRoot;
	}

	@Override
	public void setFilter(int coinType) {
		mCoinType = coinType;
		// The filter is passed on only once a pay mode is chosen.
		if (mThirdpayment.getCurPayModelEnum() != null) {
			mThirdpayment.setFilter(coinType);
		}
		// The list is rebuilt only when it is on screen. Otherwise the new coin type applies at
		// the next updateList.
		if (mCurrentView == mGoodsList) {
			showGoods(mActivity, mGoodsList, mGoods, mCoinType, mThirdpayment.getCurPayModelEnum(), mLanveriaPayResultCallback);
		}
	}

	/** Puts v (or nothing) where the goods go; a web page keeps the view it covers for restoreGoodsView. */
	public void changeGoodsView(View v) {
		// Only the first web page saves the view beneath it. A page replacing another page keeps
		// that same saved view, so restoreGoodsView skips back past every page.
		if (v instanceof WebView && !(mCurrentView instanceof WebView)) {
			mSavedView = mCurrentView;
		}
		mGoodsFrame.removeAllViews();
		mCurrentView = v;
		if (v != null) {
			// A view can have only one parent, so it is detached from its old one before being
			// added.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mGoodsFrame.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void restoreGoodsView() {
		// When nothing was saved, this leaves the frame empty.
		changeGoodsView(mSavedView);
	}

	/** Coins forbidden: neither coin's goods are available; otherwise the goods list will tell. */
	public void forbiddenCoin(boolean forbidden) {
		// Passing true marks both coins unavailable. Passing false marks both available until
		// updateList reports the real state.
		notifyGoodsAvailable(!forbidden, !forbidden);
	}

	public void updateList(List<Goods> goods, int coinType) {
		if (instance != this) {
			// Closed before its goods came.
			return;
		}
		mGoods = goods;
		mCoinType = coinType;
		boolean game = false;
		boolean lanveria = false;
		// goods must be non-null here, unlike in showGoods. An item with game coins 5 and J coins
		// 0 sets game true, and lanveria stays false unless another item has J coins.
		for (Goods g : goods) {
			game |= g.getBGameCoins() > 0;
			lanveria |= g.getBLanveriaCoins() > 0;
		}
		notifyGoodsAvailable(game, lanveria);
		showGoods(mActivity, mGoodsList, goods, coinType, mThirdpayment.getCurPayModelEnum(), mLanveriaPayResultCallback);
		// A shown pay page is left in place. The refreshed list becomes the view that
		// restoreGoodsView brings back.
		if (mCurrentView instanceof WebView) {
			// A pay page is open: the goods wait behind it.
			mSavedView = mGoodsList;
		} else {
			changeGoodsView(mGoodsList);
		}
	}

	private void notifyGoodsAvailable(boolean game, boolean lanveria) {
		ByPayApi.OnGoodsAvailableStatuChangedListener listener = ByPayApi.getOnGoodsTypeStatuChangedListener();
		if (listener != null) {
			SparseArray<Boolean> available = new SparseArray<Boolean>();
			// Key 0 holds the game-coin flag and key 1 the J-coin flag.
			available.put(0, game);
			available.put(1, lanveria);
			listener.onGoodsAvailableStatuChanged(available);
		}
	}

	/**
	 * Lists the goods bought with the coin type (0: game coins, 1: J coins); a click pays for the item
	 * by the given mode.
	 */
	static void showGoods(final Activity activity, ListView list, List<Goods> goods, int coinType,
			final PayModelEnum model, final ByPayCallback callback) {
		final List<Goods> shown = new ArrayList<Goods>();
		List<String> labels = new ArrayList<String>();
		if (goods != null) {
			for (Goods g : goods) {
				// Coin type 1 selects items by J coins, and every other value selects by game
				// coins. Each label is the desc, two spaces, then the amt.
				if ((coinType == 1 ? g.getBLanveriaCoins() : g.getBGameCoins()) > 0) {
					shown.add(g);
					labels.add(g.getParameterMap().get("desc") + "  " + g.getParameterMap().get("amt"));
				}
			}
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// shown and labels are filled together, so the list position picks the right item.
				// Copying keeps the item's own map unchanged when pmode is set.
				HashMap<String, String> params = new HashMap<String, String>(shown.get(position).getParameterMap());
				params.put("pmode", model.pmode);
				// model is the mode at the time the list was built, not a mode chosen after it. It
				// must be non-null, or the click throws when reading pmode.
				LanveriaPayUtil.payDirectly(activity, params, model, callback);
			}
		});
	}
}
