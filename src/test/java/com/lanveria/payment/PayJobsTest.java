/*
 * Checks SDK start-up and the shop view when the server offers modes 147, 999, 423, 410 and 422
 * for app 7. init must broadcast ACTION_PRELOAD_FINISHED exactly once, and getAvailablePayModels
 * then depends on the SIM state set through the telephony shadow. The shop test walks the goods
 * view in order: the mode list, the selected mode's goods, the filter, a goods click, a mode
 * switch, and finally notifyDestroy tearing the view down.
 */
package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ShoppingViewInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayJobsTest extends PayTestBase {

	@Override
	protected String[] modes() {
		return new String[] { "147", "999", "423", "410", "422" };
	}

	@Test
	public void initBroadcastsAndDropsFilteredModes() {
		final List<String> got = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i.getAction());
			}
		}, new IntentFilter(ByPayApi.ACTION_PRELOAD_FINISHED));
		// init runs a second time here, after setUpPay, with a copy of the basic info; the
		// receiver registered just before must see a single broadcast.
		ByPayApi.init(app, new HashMap<String, String>(BConstant.getBasicInfoMap()));
		await(new Cond() {
			public boolean ok() {
				return !got.isEmpty();
			}
		});
		assertEquals(1, got.size());
		// 999 is unknown; Easy2Pay is filtered on a SIM of no known operator; Fortumo needs a ready SIM.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals(Arrays.asList(PayModelEnum.ZINGMOBILE, PayModelEnum.FORTUMO, PayModelEnum.MY_CARD),
				ByPayApi.getAvailablePayModels(app));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With the SIM absent the middle model drops out, leaving two.
		assertEquals(Arrays.asList(PayModelEnum.ZINGMOBILE, PayModelEnum.MY_CARD), ByPayApi.getAvailablePayModels(app));
	}

	@Test
	public void goodsViewListsModesAndGoodsAndPaysByChosenMode() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// flow 3 goes with the goods request as an extra name-value pair.
		final ShoppingViewInterface shop = ByPayApi.requestGoodsView(activity, cb, new BasicNameValuePair("flow", "3"));
		final List<SparseArray<Boolean>> available = new ArrayList<SparseArray<Boolean>>();
		ByPayApi.setOnGoodsTypeStatuChangedListener(new ByPayApi.OnGoodsAvailableStatuChangedListener() {
			public void onGoodsAvailableStatuChanged(SparseArray<Boolean> a) {
				available.add(a);
			}
		});
		FrameLayout parent = new FrameLayout(activity);
		// The view sits in a parent so that notifyDestroy's removal shows as the parent's child
		// count falling to 0.
		parent.addView(shop.getView());
		final ViewGroup root = (ViewGroup) shop.getView();
		await(new Cond() {
			public boolean ok() {
				return goodsChild(root) instanceof ListView;
			}
		});
		ListView modes = (ListView) root.getChildAt(0);
		// With no SIM the mode list has two rows; the first uses the ZingMobile icon and is drawn
		// selected.
		assertEquals(2, modes.getAdapter().getCount());
		View row = modes.getAdapter().getView(0, null, modes);
		assertEquals(R.drawable.paymodel_zingmobile,
				shadowOf(row.findViewById(R.id.method_icon).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bg_clicked).getVisibility());

		// Game-coin goods of ZingMobile, not first-pay ones; name prices cached.
		ListView goods = (ListView) goodsChild(root);
		assertEquals(4, goods.getAdapter().getCount());
		// Each goods row reads as the description, two spaces, then the price.
		assertEquals("100 chips  1", goods.getAdapter().getItem(0));
		assertTrue(app.getSharedPreferences(BUtility.PREFS_NAME, 0).getString("name_price147", "").contains("5000 chips"));
		// The last availability report marks goods types 0 and 1 as available.
		SparseArray<Boolean> last = available.get(available.size() - 1);
		assertTrue(last.get(0) && last.get(1));

		// Filter 1 narrows the same adapter to one item.
		shop.setFilter(1);
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("10 J coins  20", goods.getAdapter().getItem(0));

		// The item pays by ZingMobile: its confirm dialog names the goods.
		goods.performItemClick(null, 0, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10 J coins"));

		// MyCard: its own goods view, filled from its goods.
		modes.performItemClick(null, 1, 1);
		// Switching modes loads the other mode's goods in the background, so the wait polls until
		// the MyCard list holds its single item.
		await(new Cond() {
			public boolean ok() {
				View v = goodsChild(root);
				ListView list = v == null ? null : (ListView) v.findViewById(R.id.mycard_goods_list);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});

		// notifyDestroy removes the shop view from its parent and empties the goods area.
		ByPayApi.notifyDestroy();
		assertEquals(0, parent.getChildCount());
		assertNull(goodsChild(root));
	}
}
