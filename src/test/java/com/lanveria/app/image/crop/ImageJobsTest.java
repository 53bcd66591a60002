/*
 * Robolectric tests that run the image requests end to end. The game starts a picker, camera or
 * crop activity, and the test answers it as Android would. The test then checks the file the game
 * saved, the image the local upload server received and the data passed to Lua's event. The
 * helpers answer started activities, write blank PNGs of a given size, read back only an image's
 * bounds, and poll the recorded Lua calls after a given index. The last test drives CropImageView
 * directly with synthetic touches.
 */
package com.lanveria.app.image.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.enginesh.Game;
import com.lanveria.enginesh.GameTesting;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ImageUploadServer;

/** Jobs 27-29: picked or taken images, cropped, saved and uploaded, down to what Lua gets. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
	/**
	 * A fresh game for each test, launched in start.
	 */
	Game game;

	/** The device's media scanner, which Android asks when a camera is told to write a file: the file is its own entry. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever method is called, the reply holds a file Uri for arg under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		// Registered under MediaStore.AUTHORITY before the game launches, so the game's media
		// requests reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		game = GameTesting.launch(null).get();
	}

	static String data(String function) {
		AppActivity.LuaCall call = AppActivity.getLastLuaCall(function);
		assertNotNull(function + " not called", call);
		Object data = call.dict.get("data");
		// The Lua data is returned as text, or null when the call carried no data.
		return data == null ? null : data.toString();
	}

	File image(String name, int w, int h) throws Exception {
		return write(new File(game.getCacheDir(), name).getPath(), w, h);
	}

	static File write(String path, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// A blank bitmap saved as PNG; only its size matters to the tests.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new File(path);
	}

	static void assertBounds(String path, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decoding bounds only reads the width and height, without building a bitmap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
	}

	/** Answers the activity the game started for a result, as Android does. */
	void answer(int code, Intent data) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Fails unless the game asked with the expected request code.
		assertEquals(code, started.requestCode);
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, data);
		// Lets the game finish handling the result before the test checks anything.
		GameTesting.settle(game);
	}

	@Test
	public void pickedImageSavedForLua() throws Exception {
		// Request 810 asks to pick an image, and the picker answer that follows uses request code
		// 1001.
		GameTesting.request(game, 810, "{\"Api\":\"a\",\"Url\":\"http://img/u\"}");
		answer(1001, new Intent().setData(Uri.fromFile(image("big.png", 1536, 768))));
		JSONObject saved = new JSONObject(data("UploadImage"));
		assertEquals("http://img/u", saved.getString("Url"));
		// read at a sample size of 1536 / 384 = 4
		assertBounds(game.getImagePath() + saved.getString("Name"), 384, 192);
		// a result with no image after that success: Lua is told it failed
		int n = AppActivity.getLuaCalls().size();
		GameTesting.request(game, 810, "{\"Api\":\"a\",\"Url\":\"http://img/u\"}");
		answer(1001, new Intent());
		// Null data for UploadImage is how the failure reaches Lua.
		assertNull(await("UploadImage", n));
	}

	@Test
	public void headImagePickedOrTakenCroppedAndUploaded() throws Exception {
		ImageUploadServer server = new ImageUploadServer();
		// The upload address and the fields of request 813. mid 42 is the key under which the
		// server files the images.
		JSONObject json = new JSONObject().put("url", server.start() + "upload").put("mid", "42")
				.put("imagePath", game.getImagePath() + "head/").put("sid", "s");
		int n = AppActivity.getLuaCalls().size();
		// useCamera 0 picks from the gallery, answered under request code 7001.
		GameTesting.request(game, 813, json.put("useCamera", "0").toString());
		answer(7001, new Intent().setData(Uri.fromFile(image("pick.png", 1280, 480))));
		// read at a sample size of 1280 / 320 = 4
		JSONObject up = new JSONObject(cropAndAwait(n, 320, 120));
		assertNotNull(server.getImage("42", up.getString("Name")));
		n = AppActivity.getLuaCalls().size();
		// useCamera 1 starts the camera, under request code 7003 instead.
		GameTesting.request(game, 813, json.put("useCamera", "1").toString());
		ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(7003, camera.requestCode);
		// The test acts as the camera by writing a 200x300 image to the output Uri the game passed
		// in.
		write(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 200, 300);
		// With a null result Intent, the game can only use the output file it named.
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		up = new JSONObject(cropAndAwait(n, 200, 300));
		assertNotNull(server.getImage("42", up.getString("Name")));
		// a camera that answers with an empty Intent: its file is cropped all the same
		n = AppActivity.getLuaCalls().size();
		// json still carries useCamera 1 from before, so the camera starts again.
		GameTesting.request(game, 813, json.toString());
		camera = shadowOf(game).getNextStartedActivityForResult();
		write(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 200, 300);
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertNotNull(server.getImage("42", new JSONObject(cropAndAwait(n, 200, 300)).getString("Name")));
		server.stop();
	}

	/** Crops in the dialog shown with a w x h image, as drawn on screen, and waits for Lua's UploadHeadImage. */
	String cropAndAwait(int n, int w, int h) throws Exception {
		GameTesting.settle(game);
		Dialog crop = ShadowDialog.getLatestDialog();
		assertTrue(crop.isShowing());
		CropImageView view = (CropImageView) crop.findViewById(com.chunlei.apshid.R.id.cropImg);
		assertEquals(w + "x" + h, view.mBitmap.getWidth() + "x" + view.mBitmap.getHeight());
		// Drawing once lays out the crop frame; without it there would be no frame to cut.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// Pressing OK must close the dialog and start the upload.
		crop.findViewById(com.chunlei.apshid.R.id.btnOK).performClick();
		assertFalse(crop.isShowing());
		return await("UploadHeadImage", n);
	}

	@Test
	public void headImageTakenCroppedUploadedToCallersEvent() throws Exception {
		ImageUploadServer server = new ImageUploadServer();
		String json = new JSONObject().put("url", server.start() + "upload").put("mid", "42")
				.put("imagePath", game.getImagePath() + "head/").toString();
		// Results of this SaveHeadImage go to the Lua event named here.
		SaveHeadImage head = new SaveHeadImage(game, "myHeadImage");
		int n = AppActivity.getLuaCalls().size();
		// doPickPhotoAction opens the camera under request code 1003.
		head.doPickPhotoAction(json);
		ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1003, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(photo.getPath(), 640, 480);
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After the photo, the game starts a crop activity on the same Uri.
		ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		// The crop activity answers with a 300x300 bitmap under the "data" extra.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		JSONObject up = new JSONObject(await("myHeadImage", n));
		assertNotNull(server.getImage("42", up.getString("Name")));
		n = AppActivity.getLuaCalls().size();
		head.doPickPhotoFromGallery(json);
		answer(1002, new Intent().setData(Uri.fromFile(image("g.png", 800, 400))));
		// read at a sample size of 800 / 384 = 2
		assertBounds(new JSONObject(await("myHeadImage", n)).getString("Path"), 400, 200);
		// a result with no image after that success: Lua is told it failed
		n = AppActivity.getLuaCalls().size();
		head.doPickPhotoFromGallery(json);
		answer(1002, new Intent());
		assertNull(await("myHeadImage", n));
		server.stop();
	}

	/** What Lua's event gets next after the first n Lua calls, waiting (at most 5 s) for the upload. */
	String await(String event, int n) throws Exception {
		// 50 rounds of 100 ms give the 5 s limit.
		for (int i = 0; i < 50; i++) {
			List<AppActivity.LuaCall> calls = AppActivity.getLuaCalls();
			// Scanning from n skips calls made before the step under test, and the first match
			// after it is returned.
			for (int j = n; j < calls.size(); j++) {
				if (calls.get(j).function.equals(event)) {
					Object data = calls.get(j).dict.get("data");
					return data == null ? null : data.toString();
				}
			}
			Thread.sleep(100);
			// Settling between rounds lets queued main-thread work run.
			GameTesting.settle(game);
		}
		throw new AssertionError(event + " not called");
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer, and pointer ids run 0, 1 and so
		// on.
		int n = xy.length / 2;
		int[] ids = new int[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Precision is 1 on both axes; the times and every other field are 0.
		return MotionEvent.obtain(0, 0, action, n, ids, pc, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void cropFrameStaysCoveredAndZoomIsBounded() {
		CropImageView v = new CropImageView(game);
		// A 100x150 view holding a 200x100 bitmap; the final cut comes out at the 50x50 given to
		// setBitmap.
		v.layout(0, 0, 100, 150);
		Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		v.setBitmap(source, 50, 50);
		// not drawn yet, so there is no frame to cut: no crop, and the source stays
		assertNull(v.getCropImage());
		assertFalse(source.isRecycled());
		v.draw(new Canvas(Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888)));
		// fitted to the view's width by its short side, centred; the frame is the middle square
		assertEquals(new Rect(-50, 25, 150, 125), v.mDrawableDst);
		assertEquals(new Rect(0, 25, 100, 125), v.mDrawableFloat);
		// dragged 100 px right: snapped back so the image still covers the frame
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
		// A 100 px drag would move the left edge to 50, inside the frame, so it is pulled back to
		// 0.
		assertEquals(new Rect(0, 25, 200, 125), v.mDrawableDst);
		// pinched to a fifth: no smaller than the frame
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 100, 50));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 100, 50));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50, 60, 50));
		// Unchanged, because the image cannot shrink below covering the 100 px frame.
		assertEquals(new Rect(0, 25, 200, 125), v.mDrawableDst);
		// spread tenfold: no larger than five times the fitted image
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 45, 50, 55, 50));
		v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 100, 50));
		// Five times the fitted 200x100 gives 1000x500.
		assertEquals(1000, v.mDrawableDst.width());
		assertEquals(500, v.mDrawableDst.height());
		assertTrue(v.mDrawableDst.contains(v.mDrawableFloat));
		Bitmap cut = v.getCropImage();
		assertEquals("50x50", cut.getWidth() + "x" + cut.getHeight());
	}
}
