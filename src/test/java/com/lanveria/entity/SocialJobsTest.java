/*
 * Exercises the game's Umeng, Facebook, share and screenshot requests from the numbered request
 * down to the Lua call it produces. Each test launches Game through GameTesting, sends requests,
 * and checks the lists kept by UMGameAgent and ShareSDK, the latest dialog, and the last Lua call
 * of a given name through data(). Accounts come from system properties that the @After method
 * clears, so a sign-in never carries into the next test. The shared lists keep growing, so
 * assertions read their last entries rather than fixed positions.
 */
package com.lanveria.entity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.lanveria.enginesh.Game;
import com.lanveria.enginesh.GameTesting;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.AppActivity;
import com.umeng.analytics.game.UMGameAgent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 23-26: Umeng, Facebook, share and screenshot requests, down to what Lua gets. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	@After
	public void signOut() {
		// Clearing both account properties leaves the next test signed out unless it sets them
		// itself.
		System.clearProperty(Session.ACCOUNT_PROPERTY);
		System.clearProperty("sharesdk.accounts");
	}

	/**
	 * Prefix of an invite request; callers append the invite list, a closing quote and a closing
	 * brace to complete the object.
	 */
	static final String INVITE = "{\"title\":\"t\",\"content\":\"c\",\"url\":\"u\",\"inviteList\":\"";

	/**
	 * Returns the "data" entry of the most recent Lua call of that name as a string, and fails the
	 * test if the function was never called. It returns null when the call has no data or a null
	 * one.
	 */
	static String data(String function) {
		AppActivity.LuaCall call = AppActivity.getLastLuaCall(function);
		assertNotNull(function + " not called", call);
		Object data = call.dict.get("data");
		return data == null ? null : data.toString();
	}

	/**
	 * Latest post ShareSDK recorded; it throws if nothing was posted yet.
	 */
	static HashMap<String, Object> lastPost() {
		List<HashMap<String, Object>> posts = ShareSDK.getPosts();
		return posts.get(posts.size() - 1);
	}

	@Test
	public void umengEventsErrorsAndQueue() throws Exception {
		ActivityController<Game> c = GameTesting.launch(null);
		Game game = c.get();
		GameTesting.request(game, 1211, "{\"eventId\":\"e1\"}");
		// A 1211 with no eventId must not add a different event after e1, as the check below
		// shows.
		GameTesting.request(game, 1211, "{}");
		// An error reaches UMGameAgent as its type and context joined by " : ".
		GameTesting.request(game, 1217, "{\"errType\":\"T\",\"errContext\":\"C\"}");
		List<String> events = UMGameAgent.getEvents();
		assertEquals("e1", events.get(events.size() - 1));
		List<String> errors = UMGameAgent.getErrors();
		assertEquals("T : C", errors.get(errors.size() - 1));
		// A queued task is sent only once window focus makes the game session valid and the main
		// looper has run; 2 s of looper time is enough here.
		Umeng.pushDelayTask("q1");
		game.onWindowFocusChanged(true);
		assertTrue(Umeng.isGameSessionValid());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		events = UMGameAgent.getEvents();
		assertEquals("q1", events.get(events.size() - 1));
		// pausing sends what is still queued, then ends the session
		Umeng.pushDelayTask("q2");
		c.pause();
		events = UMGameAgent.getEvents();
		assertEquals("q2", events.get(events.size() - 1));
		assertFalse(Umeng.isGameSessionValid());
	}

	@Test
	public void facebookRequests() throws Exception {
		// With no active session and no account property, login fails: no facebookLogin call
		// reaches Lua, and an FBLoginException is reported as an error.
		Session.setActiveSession(null);
		Game game = GameTesting.launch(null).get();
		GameTesting.request(game, 1303, "");
		assertNull(AppActivity.getLastLuaCall("facebookLogin"));
		List<String> errors = UMGameAgent.getErrors();
		assertTrue(errors.get(errors.size() - 1).contains("FBLoginException"));
		// This account drives the session: its id becomes siteMid, and the access token is
		// "token-" plus that id.
		System.setProperty(Session.ACCOUNT_PROPERTY, "{\"id\":\"7\",\"name\":\"Ann\",\"invitable_friends\":"
				+ "[{\"id\":\"11\"},{\"id\":\"22\"}],\"apprequests\":[{\"id\":\"r1\"}]}");
		GameTesting.request(game, 1303, "");
		JSONObject login = new JSONObject(data("facebookLogin"));
		assertEquals("Ann", login.getString("name"));
		assertEquals("7", login.getString("siteMid"));
		assertEquals("token-7", login.getString("accessToken"));
		// Friends already invited are left out: of the invitable ids 11 and 22, invitedList 11
		// leaves only 22, returned as a JSON array string with its length.
		GameTesting.request(game, 1049, "{\"invitedList\":\"11\"}");
		assertEquals("{\"dataArrStr\":\"[{\\\"id\\\":\\\"22\\\"}]\",\"length\":1}", data("getInviteFriendList"));
		GameTesting.request(game, 1050, INVITE + "22,33\"}");
		assertEquals("22,33", new JSONObject(data("sendInvites")).getString("toIds"));
		// 1052 returns the pending app requests; the account has one.
		GameTesting.request(game, 1052, "");
		assertEquals(1, new JSONObject(data("getFBAppRequest")).getInt("length"));
		// no one to invite: a cancel, told to Lua as ""
		GameTesting.request(game, 1050, INVITE + "\"}");
		assertEquals("", data("faceBookError"));
		GameTesting.request(game, 1304, "");
		assertNotNull(AppActivity.getLastLuaCall("facebookLogout"));
		// signed out: the service refuses, told to Lua as null
		GameTesting.request(game, 1050, INVITE + "22\"}");
		assertNull(data("faceBookError"));
		// the dialog's own cancel (status -1, code 4201, no type or message) is a cancel too
		Field f = WebDialog.class.getDeclaredField("listener");
		f.setAccessible(true);
		WebDialog.OnCompleteListener l = (WebDialog.OnCompleteListener) f.get(ShadowDialog.getLatestDialog());
		l.onComplete(null, new FacebookServiceException(new FacebookRequestError(-1, 4201, null, null), "x"));
		game.waitLuaIdle(5000);
		assertEquals("", data("faceBookError"));
		// The same status and code with an error type counts as a service error, so Lua gets null
		// again.
		l.onComplete(null, new FacebookServiceException(new FacebookRequestError(-1, 4201, "OAuthException", null), "x"));
		game.waitLuaIdle(5000);
		assertNull(data("faceBookError"));
	}

	@Test
	public void shareAuthorizeAndShare() throws Exception {
		// Accounts are keyed by platform name; Facebook has a userId and userName, Wechat only a
		// userId.
		System.setProperty("sharesdk.accounts", "{\"Facebook\":{\"userId\":\"f1\",\"userName\":\"Fay\"},\"Wechat\":{\"userId\":\"w1\"}}");
		Game game = GameTesting.launch(null).get();
		GameTesting.request(game, 1045, "{\"platName\":\"Facebook\"}");
		JSONObject auth = new JSONObject(data("onAuthorizeComplete"));
		assertEquals("f1", auth.getString("siteMid"));
		assertEquals("Fay", auth.getString("userName"));
		// The file name starts with t1_, which selects the framing checked below; the shot is a
		// blank 320x180 JPEG at quality 90.
		File shot = new File(game.getImagePath(), "t1_20130618_x.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// On Facebook the extra params come back unchanged in onShareSend and completion reports
		// flag 1, while the post itself has an empty title, text and url and carries only the
		// image.
		GameTesting.request(game, 1046, new JSONObject().put("platName", "Facebook").put("title", "T").put("content", "C")
				.put("url", "http://u").put("imagePath", shot.getPath()).put("extParamsJson", "{\"k\":1}").toString());
		assertEquals("{\"k\":1}", new JSONObject(data("onShareSend")).getString("extParamsJson"));
		assertEquals("{\"flag\":\"1\",\"platName\":\"Facebook\"}", data("onShareComplete"));
		HashMap<String, Object> post = lastPost();
		assertEquals("", post.get("title"));
		assertEquals("", post.get("text"));
		assertEquals("", post.get("url"));
		// t1_: the shot framed between the two masks, 640x492, beside the original
		String framed = (String) post.get("imagePath");
		assertEquals(shot.getPath().replace(".jpg", "_n.jpg"), framed);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(framed, o);
		assertEquals(640, o.outWidth);
		assertEquals(492, o.outHeight);
		// On Wechat the title is kept but the url is dropped, and the post goes out as an image
		// share.
		GameTesting.request(game, 1046, new JSONObject().put("platName", "Wechat").put("title", "T").put("url", "http://u").put("imagePath", shot.getPath()).toString());
		post = lastPost();
		assertEquals("T", post.get("title"));
		assertEquals("", post.get("url"));
		assertEquals(Platform.SHARE_IMAGE, post.get("shareType"));
		// t2_: nothing is drawn, so the image goes as it is
		File plain = new File(game.getImagePath(), "t2_20130618_x.jpg");
		assertTrue(shot.renameTo(plain));
		GameTesting.request(game, 1046, new JSONObject().put("platName", "Facebook").put("imagePath", plain.getPath()).toString());
		assertEquals(plain.getPath(), lastPost().get("imagePath"));
		// Twitter, which has no entry in the accounts property, completes with flag 2; a Facebook
		// share of a file that does not exist completes with flag 0.
		GameTesting.request(game, 1046, "{\"platName\":\"Twitter\"}");
		assertEquals("{\"flag\":\"2\",\"platName\":\"Twitter\"}", data("onShareComplete"));
		GameTesting.request(game, 1046, "{\"platName\":\"Facebook\",\"imagePath\":\"/nowhere/a.jpg\"}");
		assertEquals("{\"flag\":\"0\",\"platName\":\"Facebook\"}", data("onShareComplete"));
	}

	@Test
	public void screenshotSavedThenShared() throws Exception {
		System.setProperty("sharesdk.accounts", "{\"Facebook\":{\"userId\":\"f1\"}}");
		Game game = GameTesting.launch(null).get();
		String path = game.getImagePath() + "shot1.jpg";
		// 1047 captures a 40x30 region to filePath. The capture finishes asynchronously, so the
		// loop polls up to 50 times every 100 ms (about 5 s), settling the game each time, until
		// onScreenShotComplete arrives.
		GameTesting.request(game, 1047, "{\"x\":0,\"y\":0,\"w\":40,\"h\":30,\"filePath\":\"" + path + "\"}");
		for (int i = 0; i < 50 && AppActivity.getLastLuaCall("onScreenShotComplete") == null; i++) {
			Thread.sleep(100);
			GameTesting.settle(game);
		}
		JSONObject done = new JSONObject(data("onScreenShotComplete"));
		assertEquals("1", done.getString("isSuccess"));
		assertEquals(path, done.getString("imagePath"));
		assertTrue(new File(path).length() > 0);
		// Counting the posts first lets the loop below wait for exactly one new post.
		int before = ShareSDK.getPosts().size();
		String share = "{\"platName\":\"Facebook\",\"imagePath\":\"" + path + "\"}";
		// With sharejsonStr the same request also shares the saved shot. The share JSON is echoed
		// back in onScreenShotComplete, and the post uses the saved path.
		GameTesting.request(game, 1047, new JSONObject().put("w", 40).put("h", 30).put("filePath", path).put("sharejsonStr", share).toString());
		for (int i = 0; i < 50 && ShareSDK.getPosts().size() == before; i++) {
			Thread.sleep(100);
			GameTesting.settle(game);
		}
		assertEquals(share, new JSONObject(data("onScreenShotComplete")).getString("sharejsonStr"));
		assertEquals(path, lastPost().get("imagePath"));
		assertEquals("{\"flag\":\"1\",\"platName\":\"Facebook\"}", data("onShareComplete"));
	}
}
