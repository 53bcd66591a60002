/*
 * Runs Game's pay requests from Lua against a local PayServer. 1039 initialises payments and
 * answers unipayInitFinish with the usable modes. 1038 opens the shopping scene, 1042 pays for one
 * item directly by web page, SMS or SDK, and 1035 starts a checkout purchase. Success messages
 * from the pay callback reach Lua by the marker in their text. Replies arrive asynchronously, so
 * until drives both the main looper and the Lua thread. tearDown notifies ByPayApi of the destroy,
 * stops the server and resets PurchaseActivity's static paid flag.
 */
package com.lanveria.enginesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.android.vending.billing.PurchaseActivity;
import com.chunlei.apshid.R;
import com.lanveria.entity.unipay.UniPayActivity;
import com.lanveria.entity.unipay.UniPayHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ByEmbedWebView;
import com.lanveria.payment.view.LanveriaPayDView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayServer;

/** Jobs 36-41 from Game: Lua's pay requests against the pay server stand-in that 1039's JSON names. */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
	PayServer server = new PayServer();
	Game game;

	@Before
	public void setUp() throws Exception {
		// Six modes are offered, yet init reports only 423, 147, 411 and 409. 999 also serves to
		// show that a direct pay with an unknown mode does nothing.
		server.setModes("7", "423", "147", "999", "411", "409");
		server.start();
		game = GameTesting.launch(null).get();
		// A Malaysian (Celcom) SIM: Easy2Pay is on, at prices 1, 3, 5 and 10 only.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("50213");
	}

	@After
	public void tearDown() {
		ByPayApi.notifyDestroy();
		server.stop();
		PurchaseActivity.setPaid(false);
	}

	/**
	 * Builds the 1039 JSON. mid is also used as sitemid with a u prefix, so a test can see which
	 * init's info was kept. goodsApi is a format with three %s slots for sid, appid and pmode.
	 */
	String initJson(String mid) throws Exception {
		return new JSONObject().put("sid", "1").put("appid", "7").put("sitemid", "u" + mid).put("mid", mid)
				.put("isFirstPay", "0").put("payCnHost", server.getBase())
				.put("goodsApi", server.getBase() + "goods?sid=%s&appid=%s&pmode=%s").toString();
	}

	/** Runs the looper and the Lua thread until done holds (10 s at most). */
	void until(Callable<Boolean> done) throws Exception {
		// 200 rounds of a settle and a 50 ms sleep give the 10 s bound. The final assert fails
		// with "timed out" if done never holds.
		for (int i = 0; i < 200 && !done.call(); i++) {
			GameTesting.settle(game);
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}

	static Callable<Boolean> luaGot(final String function) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// AppActivity records calls made into Lua; a non-null last call under the name
				// means the reply arrived.
				return AppActivity.getLastLuaCall(function) != null;
			}
		};
	}

	static String luaData(String function) {
		// Each recorded call's dict carries its payload as a JSON string under data.
		return (String) AppActivity.getLastLuaCall(function).dict.get("data");
	}

	void init() throws Exception {
		GameTesting.request(game, 1039, initJson("42"));
		until(luaGot("unipayInitFinish"));
	}

	@Test
	public void initTellsLuaTheAvailableModes() throws Exception {
		init();
		JSONObject data = new JSONObject(luaData("unipayInitFinish"));
		// count and the pmode order show which of the six offered modes this SIM allows, with 423
		// first.
		assertEquals("4", data.getString("count"));
		JSONArray models = new JSONArray(data.getString("supportPayModels"));
		StringBuilder pmodes = new StringBuilder();
		for (int i = 0; i < models.length(); i++) {
			pmodes.append(new JSONObject(models.getString(i)).getString("pmode")).append(' ');
		}
		assertEquals("423 147 411 409 ", pmodes.toString());
		assertEquals("EASY_2_PAY_MALAYSIA", new JSONObject(models.getString(0)).getString("pname"));
	}

	@Test
	public void initWithoutARequiredFieldKeepsTheBasicInfo() throws Exception {
		init();
		// A blank mid and then a blank payCnHost each leave the basic info untouched, so sitemid
		// keeps the first init's u42.
		GameTesting.request(game, 1039, new JSONObject(initJson("43")).put("mid", "").toString());
		GameTesting.request(game, 1039, new JSONObject(initJson("44")).put("payCnHost", "").toString());
		assertEquals("u42", BConstant.getBasicInfoMap().get("sitemid"));
	}

	/** What the open shopping view shows where the goods go. */
	static View goodsView() {
		// Null while no shopping view is open. Otherwise it returns the first child of the view's
		// second child, where a goods list or a pay page appears.
		LanveriaPayDView pay = LanveriaPayDView.getInstance(null, null);
		return pay == null ? null : ((ViewGroup) ((ViewGroup) pay.getView()).getChildAt(1)).getChildAt(0);
	}

	ListView awaitGoods(View scene) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return goodsView() instanceof ListView;
			}
		});
		// The shopping view must hang under parent_shopping_view of the given scene, so a view
		// attached to any other window fails here.
		assertEquals(scene.findViewById(R.id.parent_shopping_view), LanveriaPayDView.getInstance(null, null).getView().getParent());
		return (ListView) goodsView();
	}

	@Test
	public void paySceneListsGoodsFiltersByCoinAndBackClosesIt() throws Exception {
		init();
		GameTesting.request(game, 1038, "{}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View scene = dialog.findViewById(R.id.parent_shopping_view).getRootView();
		ListView goods = awaitGoods(scene);
		// Easy2Pay, first in the list: its goods at Celcom's prices, none for J coins.
		assertEquals(3, goods.getAdapter().getCount());
		// This mode has goods only in game coins, so the other coin button is disabled. Clicking
		// it anyway empties the list, and game coins bring back the rows, first "100 chips  1".
		assertTrue(scene.findViewById(R.id.btn_game_coin).isEnabled());
		assertFalse(scene.findViewById(R.id.btn_lanveria_coin).isEnabled());
		scene.findViewById(R.id.btn_lanveria_coin).performClick();
		assertEquals(0, goods.getAdapter().getCount());
		scene.findViewById(R.id.btn_game_coin).performClick();
		assertEquals("100 chips  1", goods.getAdapter().getItem(0));

		// Cancel dismisses the dialog and releases the shopping view, so getInstance then returns
		// null.
		scene.findViewById(R.id.unipay_cancel_button).performClick();
		GameTesting.settle(game);
		assertFalse(dialog.isShowing());
		assertNull(LanveriaPayDView.getInstance(null, null));
	}

	@Test
	public void uniPayActivityShowsTheGoodsAndBackShowsTheGameOverlay() throws Exception {
		init();
		// UniPayActivity hosts the same shopping view in its own window instead of a dialog.
		UniPayActivity pay = Robolectric.setupActivity(UniPayActivity.class);
		View scene = pay.getWindow().getDecorView();
		awaitGoods(scene);
		scene.findViewById(R.id.unipay_cancel_button).performClick();
		assertTrue(pay.isFinishing());
		// Cancelling finishes the activity and leaves message 517 queued on Game's handler.
		assertTrue(Game.getGameHandler().hasMessages(517));
	}

	/** The address of the pay page that the open shopping view comes to show. */
	String awaitPage() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return goodsView() instanceof ByEmbedWebView;
			}
		});
		// The shadow records the last URL loaded into the web view.
		return shadowOf((ByEmbedWebView) goodsView()).getLastLoadedUrl();
	}

	static String goods(String pmode, String amount) throws Exception {
		// Only pmode and pamount vary between cases. productId chips1000 is what a checkout
		// purchase must carry back.
		return new JSONObject().put("pamount", amount).put("ptype", "0").put("getname", "1000 chips").put("pmode", pmode)
				.put("flow", "3").put("pchips", "1000").put("productId", "chips1000").toString();
	}

	@Test
	public void payDirectlyByWebSmsAndSdk() throws Exception {
		init();
		// Web: the order, then its page in a full-screen shopping view.
		GameTesting.request(game, 1042, goods("411", "10"));
		// Order ids count up within a test and end in the pmode: O1-411 here, then O2-147, then
		// O3-422.
		assertEquals(server.getBase() + "pay/page?order=O1-411", awaitPage());
		assertTrue(ShadowToast.showedToast("orderId:O1-411"));
		// Dismissing the full-screen view's dialog closes it before the next pay starts.
		ShadowDialog.getLatestDialog().dismiss();

		// SMS: ZingMobile asks first, then sends the order's SMS; the success is a toast.
		GameTesting.request(game, 1042, goods("147", "25000"));
		// Confirming the prompt sends the SMS, whose text carries the order id after LinkId#.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return game.getString(R.string.unipay_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("BOYA25 LinkId#O2-147", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// The SMS pay also posts one stat record, with ptype 1 and a start event before a reback
		// event, as the regex's order requires.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStats().size() == 1;
			}
		});
		assertEquals("1", server.getStats().get(0).get("ptype"));
		assertTrue(server.getStats().get(0).get("events").matches(".*\"start\".*\"reback\".*"));

		// SDK: Google checkout, paid; its purchase reaches Lua as googlecheckout.
		GameTesting.request(game, 1042, goods("409", "1"));
		// buy(true) plays the purchase screen as paid and returns the decoded purchase that Lua
		// received.
		JSONObject purchase = buy(true);
		assertEquals("chips1000", purchase.getString("productId"));
		// SDK with its own order: MyCard's page, also in a full-screen shopping view.
		GameTesting.request(game, 1042, goods("422", "10"));
		// 422 is not among the modes given to setModes, yet a direct pay with it still gets an
		// order and a page.
		assertEquals(server.getBase() + "pay/page?order=O3-422", awaitPage());
	}

	/** Plays Play's purchase screen for Game's last buy intent and hands its result to Game. */
	JSONObject buy(boolean paid) throws Exception {
		ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
		// Game starts the purchase for a result, so it must carry CheckoutPay's request code.
		assertEquals(CheckoutPay.REQUEST_CODE, buy.requestCode);
		// The paid flag decides whether PurchaseActivity returns a purchase. It is static, hence
		// the reset in tearDown.
		PurchaseActivity.setPaid(paid);
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get());
		// The screen's result is handed back to Game as its activity result. settle then lets Game
		// make its Lua call.
		shadowOf(game).receiveResult(buy.intent, screen.getResultCode(), screen.getResultIntent());
		GameTesting.settle(game);
		if (!paid) {
			return null;
		}
		JSONObject data = new JSONObject(luaData("googlecheckout"));
		// Lua must receive the screen's INAPP_DATA_SIGNATURE unchanged as dataSignature.
		assertEquals(screen.getResultIntent().getStringExtra("INAPP_DATA_SIGNATURE"), data.getString("dataSignature"));
		// base64SignedData decodes with NO_WRAP to the purchase JSON, which is returned for the
		// caller's checks.
		return new JSONObject(new String(Base64.decode(data.getString("base64SignedData"), Base64.NO_WRAP), "UTF-8"));
	}

	@Test
	public void googleCheckoutResultReachesLua() throws Exception {
		// 1035 needs no init. The order value comes back in the purchase as developerPayload.
		GameTesting.request(game, 1035, "{\"productId\":\"gem1\",\"order\":\"G1\"}");
		buy(false);
		// An unpaid result shows response code 1 in a failure toast and makes no googlecheckout
		// call.
		assertEquals("onPayFailure:RESPONSE_CODE 1", ShadowToast.getTextOfLatestToast());
		assertNull(AppActivity.getLastLuaCall("googlecheckout"));
		GameTesting.request(game, 1035, "{\"productId\":\"gem1\",\"order\":\"G1\"}");
		JSONObject purchase = buy(true);
		assertEquals("G1", purchase.getString("developerPayload"));
		assertEquals("gem1", purchase.getString("productId"));
		// A paid checkout also calls event_java_handler in Lua.
		assertNotNull(AppActivity.getLastLuaCall("event_java_handler"));
	}

	@Test
	public void webPayFromTheSceneBackWalksThePagesThenTheGoods() throws Exception {
		init();
		GameTesting.request(game, 1038, "{}");
		View scene = ShadowDialog.getLatestDialog().findViewById(R.id.parent_shopping_view);
		awaitGoods(scene);
		((ListView) ((ViewGroup) LanveriaPayDView.getInstance(null, null).getView()).getChildAt(0)).performItemClick(null, 2, 2);
		ListView goods = awaitGoods(scene); // GASH card HK's, paid by web
		// Picking the first goods item makes an order and replaces the list with the order's page.
		goods.performItemClick(null, 0, 0);
		assertEquals(server.getBase() + "pay/page?order=O1-411", awaitPage());
		ByEmbedWebView page = (ByEmbedWebView) goodsView();
		// the page's alert and confirm wait for the player's answer
		final List<Boolean> answers = new ArrayList<Boolean>();
		// The receiver records the value that the alert's JsResult was completed with.
		JsResult alert = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				answers.add(result.getResult());
			}
		});
		WebChromeClient client = shadowOf(page).getWebChromeClient();
		// onJsAlert returns true and shows its own dialog. Its positive button confirms the
		// JsResult, so answers receives true.
		assertTrue(client.onJsAlert(page, page.getUrl(), "Paid", alert));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm needs no receiver, since the check reads the shadow's cancel flag instead.
		JsResult confirm = new JsResult(null);
		assertTrue(client.onJsConfirm(page, page.getUrl(), "Pay?", confirm));
		// The negative button cancels the confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameTesting.settle(game);
		assertEquals(Arrays.asList(true), answers);
		assertTrue(shadowOf(confirm).wasCancelled());
		// Two history entries give the page somewhere to go back to.
		shadowOf(page).pushEntryToHistory(server.getBase() + "pay/page?order=O1-411");
		shadowOf(page).pushEntryToHistory(server.getBase() + "pay/page?order=O1-411&step=2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back with history calls goBack on the page and is consumed.
		assertTrue(page.onKey(page, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// After waiting MIN_CLICK_BACK_INTERVAL the next back is taken, and it leaves the page for
		// the same goods list instance.
		Thread.sleep(ByEmbedWebView.MIN_CLICK_BACK_INTERVAL);
		assertTrue(page.onKey(page, KeyEvent.KEYCODE_BACK, back));
		assertSame(goods, goodsView());
	}

	@Test
	public void payDirectlyByAPmodeNoTableKnowsDoesNothing() throws Exception {
		init();
		// Neither an unknown pmode nor an empty one shows a toast or creates an order on the
		// server.
		int toasts = ShadowToast.shownToastCount();
		GameTesting.request(game, 1042, goods("999", "10"));
		GameTesting.request(game, 1042, goods("", "10"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(server.getOrders().isEmpty());
	}

	@Test
	public void successMessagesReachLuaByTheirMarker() throws Exception {
		// The callback is a static field on UniPayHelper, so the test calls it directly without
		// init.
		ByPayCallback callback = UniPayHelper.mCallback;
		// onOrderCreated records the order id and pmode that the later success messages report.
		callback.onOrderCreated("O9-421", "421", null);
		int calls = AppActivity.getLuaCalls().size();
		// Three successes make two Lua calls. The LinkId# text only toasts, while
		// TWMOBILE_PURCHASE_DATA and INAPP_PURCHASE_DATA go to TWMobilePay and googlecheckout.
		callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "BOYA25 LinkId#O9-421");
		callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "tw-TWMOBILE_PURCHASE_DATA-sig1");
		callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "{}-INAPP_PURCHASE_DATA-sig2");
		GameTesting.settle(game);
		assertEquals(calls + 2, AppActivity.getLuaCalls().size());
		assertEquals(game.getString(R.string.unipay_success), ShadowToast.getTextOfLatestToast());
		// The text after the marker's trailing dash is the signature, sig1 here. pmode 421 and
		// order O9-421 come from onOrderCreated.
		JSONObject tw = new JSONObject(luaData("TWMobilePay"));
		assertEquals("sig1 421 O9-421", tw.getString("dataSignature") + " " + tw.getString("pmode") + " " + tw.getString("orderId"));
		JSONObject checkout = new JSONObject(luaData("googlecheckout"));
		assertEquals("sig2 421 O9-421", checkout.getString("dataSignature") + " " + checkout.getString("pmode") + " " + checkout.getString("orderId"));
		// For INAPP, the text before the marker, {}, is Base64-encoded with NO_WRAP into
		// base64SignedData.
		assertEquals(Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP), checkout.getString("base64SignedData"));
	}
}
