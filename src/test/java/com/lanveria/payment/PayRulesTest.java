/*
 * Checks the rules applied to goods and pay modes: which goods the server returns for a pmode, how
 * first-pay status and the SIM operator filter them, how pmodes without a model or channel are
 * refused, and how the web window chooses between loading and posting. fetch() turns the
 * asynchronous GoodsUtil.getGoodsList into a blocking call that waits for its first callback.
 * ids() joins the productIds with no separator, so "12356" means products 1, 2, 3, 5 and 6.
 */
package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsUtil;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.paymode.easy2pay.Easy2PayFilter;
import com.lanveria.payment.util.BPayProxy;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.view.ByEmbedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayRulesTest extends PayTestBase {

	List<Goods> fetch(String pmode) {
		final List<List<Goods>> got = new ArrayList<List<Goods>>();
		GoodsUtil.getGoodsList(activity, pmode, new Callback<List<Goods>>() {
			public void onCallback(List<Goods> goods) {
				got.add(goods);
			}
		});
		await(new Cond() {
			public boolean ok() {
				return !got.isEmpty();
			}
		});
		// Only the first callback counts; the stopped-server check shows that a failed fetch still
		// calls back, with an empty list.
		return got.get(0);
	}

	static String ids(List<Goods> goods) {
		StringBuilder sb = new StringBuilder();
		for (Goods g : goods) {
			sb.append(g.getParameterMap().get("productId"));
		}
		return sb.toString();
	}

	@Test
	public void firstPayRuleAndKeyRenames() {
		assertEquals("12356", ids(fetch("147")));
		// Once isFirstPay is 1, product 5 gives way to product 4, and the ids read 12346.
		ByPayApi.updateBasicInfo(new BasicNameValuePair("isFirstPay", "1"));
		List<Goods> goods = fetch("147");
		assertEquals("12346", ids(goods));
		// The fourth item, product 4, has amt and desc and none of the keys pamount, getname or
		// id; its price and coins read back as 49 and 6000.
		HashMap<?, ?> p = goods.get(3).getParameterMap();
		assertEquals("49", p.get("amt"));
		assertEquals("6000 chips first pay", p.get("desc"));
		assertFalse(p.containsKey("pamount") || p.containsKey("getname") || p.containsKey("id"));
		assertEquals(49.0, goods.get(3).getBPrice(), 0);
		assertEquals(6000, goods.get(3).getBGameCoins());
		server.stop();
		assertTrue(fetch("147").isEmpty());
	}

	/**
	 * Sets the SIM operator code, fetches the 423 goods, and lets the model filter that list in
	 * place.
	 */
	List<Goods> easy2pay(String simOperator) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		List<Goods> goods = fetch("423");
		PayModelEnum.EASY_2_PAY_MALAYSIA.filterGoods(activity, goods);
		return goods;
	}

	@Test
	public void easy2PayPricesFollowTheSimOperator() {
		// Each operator keeps its own subset: 50212 keeps 1, 2, 3 and 6, 52001 keeps 3, 5 and 6,
		// and 310260 keeps none.
		assertEquals("1236", ids(easy2pay("50212")));
		assertFalse(PayModelEnum.EASY_2_PAY_MALAYSIA.needFiltered(activity));
		assertEquals("356", ids(easy2pay("52001")));
		assertEquals("", ids(easy2pay("310260")));
		// After the last operator a new Easy2PayFilter reports that filtering is needed, although
		// the model said no for the first operator.
		assertTrue(new Easy2PayFilter().needFiltered(activity));
	}

	@Test
	public void pmodeLookupsAndUnservedModes() {
		assertEquals(PayModelEnum.EASY_2_PAY_THAILAND, PayModelEnum.getModelByPmode("209"));
		assertNull(PayModelEnum.getModelByPmode("11"));
		LanveriaPayProxy proxy = new LanveriaPayProxy(activity);
		// requestCommon refuses a pmode with no model with the parameter-format toast, and 240
		// with the channel-error toast; neither reaches the callback.
		proxy.requestCommon("11", PayDirectTest.goods("11", "1"), cb);
		assertEquals(activity.getString(R.string.paramFormatError), ShadowToast.getTextOfLatestToast());
		proxy.requestCommon("240", PayDirectTest.goods("240", "1"), cb);
		assertEquals(activity.getString(R.string.paymentchannelError), ShadowToast.getTextOfLatestToast());
		assertTrue(cb.events.isEmpty());
	}

	@Test
	public void webWindowLoadsOrPostsByPmode() throws Exception {
		final ViewGroup root = (ViewGroup) ByPayApi.requestGoodsView(activity, cb).getView();
		await(new Cond() {
			public boolean ok() {
				return goodsChild(root) instanceof ListView;
			}
		});
		String url = server.getBase() + "pay/page?order=X";
		// GASH TW and MyCard-new post their fields (nothing is loaded); other modes load URL, else url.
		new BPayProxy().openWebWindow(activity, new JSONObject().put("PMODE", "412").put("url", url).put("DATA", "d"));
		ByEmbedWebView posted = (ByEmbedWebView) goodsChild(root);
		assertNull(shadowOf(posted).getLastLoadedUrl());
		// A second window replaces the first in the goods area, so the reference check shows a new
		// view.
		new BPayProxy().openWebWindow(activity, new JSONObject().put("PMODE", "418").put("payurl", url));
		assertTrue(goodsChild(root) != posted);
		assertNull(shadowOf((ByEmbedWebView) goodsChild(root)).getLastLoadedUrl());
		// When both are given, URL is loaded rather than url; in the next call only url is given,
		// and it is loaded.
		new BPayProxy().openWebWindow(activity, new JSONObject().put("PMODE", "147").put("URL", url).put("url", "x"));
		assertEquals(url, shadowOf((ByEmbedWebView) goodsChild(root)).getLastLoadedUrl());
		new BPayProxy().openWebWindow(activity, new JSONObject().put("PMODE", "147").put("url", url + "2"));
		assertEquals(url + "2", shadowOf((ByEmbedWebView) goodsChild(root)).getLastLoadedUrl());
		// Back on the page restores the goods it covered, not the other pages.
		((ByEmbedWebView) goodsChild(root)).onKey(root, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(goodsChild(root) instanceof ListView);
	}
}
