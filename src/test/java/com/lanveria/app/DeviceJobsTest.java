/*
 * Robolectric tests that drive SystemInfo, AppMediaPlayer, CoordConverter and BaseDialog the way
 * Lua does. They check the values left in the shared AppActivity dictionaries, the Lua calls made,
 * and the dialogs, toasts and intents produced. Each test launches its own Game through
 * GameTesting, except the coordinate test, which needs only a plain activity with a fixed screen
 * size. Media and threaded results are awaited by idling the main looper and waiting for the Lua
 * thread.
 */
package com.lanveria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;

import com.lanveria.app.image.coord.CoordConverter;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.enginesh.Game;
import com.lanveria.enginesh.GameTesting;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaPlayer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 19-22: SystemInfo, AppMediaPlayer, CoordConverter, BaseDialog, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * The dictionary table that the SystemInfo calls fill for Lua.
	 */
	private static final String T = "TerminalInfoTable";
	/**
	 * The dictionary through which the test passes player settings in and reads the player's
	 * reports back.
	 */
	private static final String MP = "event_mediaPlayer";

	@Test
	public void systemInfoFillsTerminalInfoTable() throws Exception {
		// Mounted external storage is what makes sdcard_state read "1" below.
		ShadowEnvironment.setExternalStorageState("mounted");
		Game game = GameTesting.launch(null).get();
		SystemInfo.initLocalInfoForLua(game);
		SystemInfo.getSDCardStateForLua();
		SystemInfo.getInternalUpdatePathForLua(game);
		SystemInfo.getLocalMacAddressForLua(game);
		SystemInfo.getNetWorkTypeForLua(game);
		SystemInfo.isAndroidBluetoothAppExistForLua(game);
		assertEquals(Build.MODEL, AppActivity.dict_get_string(T, "phone_model"));
		assertEquals(String.valueOf(Game.versionCode), AppActivity.dict_get_string(T, "app_version_code"));
		assertEquals(Game.versionName, AppActivity.dict_get_string(T, "app_version_name"));
		assertEquals(game.getFilesDir().getAbsolutePath(), AppActivity.dict_get_string(T, "setup_dir"));
		assertTrue(AppActivity.dict_get_string(T, "internal_update_path").endsWith("apkUpdate/"));
		assertEquals("1", AppActivity.dict_get_string(T, "sdcard_state"));
		// The same MAC is expected again as machineId from LocalInfo and onGetMachineId.
		assertEquals("02:00:00:00:00:00", AppActivity.dict_get_string(T, "mac"));
		JSONObject local = new JSONObject(SystemInfo.LocalInfo(game));
		assertEquals("02:00:00:00:00:00", local.getString("machineId"));
		assertEquals("02:00:00:00:00:00", new JSONObject(SystemInfo.onGetMachineId(game, true)).getString("machineId"));
		assertTrue(new JSONObject(SystemInfo.onGetDeviceId(game, true)).has("deviceId"));
		assertEquals(Game.versionName, local.getString("version"));
		new SystemInfo().setVersion();
		assertEquals(String.valueOf(Game.versionCode), AppActivity.dict_get_string("Version_sync", "versionCode"));
		// updateVersion is expected to start a viewing activity for the apk address and to finish
		// the game.
		new SystemInfo().updateVersion("http://127.0.0.1/new.apk");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals("http://127.0.0.1/new.apk", view.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void mediaPlayerReportsPathDurationPosition() throws Exception {
		Game game = GameTesting.launch(null).get();
		String path = "/sdcard/music/a.mp3";
		// Registers a 200000 ms media file with the shadow player so that preload can load it
		// without a real file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
		AppActivity.dict_set_string(MP, "filePath", path);
		AppMediaPlayer player = AppMediaPlayer.getInstance();
		player.preload();
		// A progress of 0.25 on 200000 ms is a seek to 50000 ms, which is the playDuration the
		// loop below waits for.
		AppActivity.dict_set_string(MP, "progress", "0.25");
		player.play();
		// Idling the main looper runs the callbacks that play queued.
		shadowOf(Looper.getMainLooper()).idle();
		// the player's timer reports each second: wait (at most 5 s) for a report from the seek point
		for (int i = 0; i < 50 && !"50000".equals(AppActivity.dict_get_string(MP, "playDuration")); i++) {
			game.waitLuaIdle(100);
			Thread.sleep(100);
		}
		// The play timer must have reported to Lua at least once.
		assertNotNull(AppActivity.getLastLuaCall(MP + "_play_timer_period"));
		assertEquals(path, AppActivity.dict_get_string(MP, "mediaPlayerFilePath"));
		assertEquals("200000", AppActivity.dict_get_string(MP, "totalDuration"));
		assertEquals("50000", AppActivity.dict_get_string(MP, "playDuration"));
		player.pause();
		player.resume();
		AppActivity.dict_set_string(MP, "volume", "0.8");
		player.setVolume();
		assertEquals(0.8f, player.getVolume(), 0.001f);
		// played to its end: the last report gives the whole duration as the position
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.SECONDS);
		// The Lua thread is given time to apply the last report before it is read.
		game.waitLuaIdle(5000);
		assertEquals("200000", AppActivity.dict_get_string(MP, "playDuration"));
		assertEquals(path, AppActivity.dict_get_string(MP, "mediaPlayerFilePath"));
		// played again and stopped: preloading another file only loads it
		player.play();
		shadowOf(Looper.getMainLooper()).idle();
		player.stop();
		String next = "/sdcard/music/b.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(100000, 0));
		AppActivity.dict_set_string(MP, "filePath", next);
		player.preload();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		game.waitLuaIdle(1000);
		// Still the first file, because the preload of b.mp3 reported nothing.
		assertEquals(path, AppActivity.dict_get_string(MP, "mediaPlayerFilePath"));
		player.release();
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void coordConverterMapsDesignToAndroidAndGl() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		CoordConverter c = new CoordConverter(act);
		// 720x1280: scale 1.125, 1 px bars above and below
		assertEquals(new Point(112, 113), c.convertBABE2AndroidPoint(new Point(100, 100)));
		// GL y counts from the bottom: 1280 - 113 = 1167.
		assertEquals(new Point(112, 1167), c.convertBABE2glPoint(new Point(100, 100)));
		// 640x1136 scales to 720x1278, which sits between the 1 px bars and so covers GL rows 1 to
		// 1279.
		assertEquals(new Rect(0, 1, 720, 1279), c.convertBABE2glRect(new Rect(0, 0, 640, 1136)));
	}

	@Test
	public void baseDialogShowsOneAlertProgressAndToast() throws Exception {
		Game game = GameTesting.launch(null).get();
		BaseDialog.showDialog(game, "T", "first");
		Dialog first = ShadowDialog.getLatestDialog();
		// A second showDialog must replace the first, so only one alert is showing at a time.
		BaseDialog.showDialog(game, "second");
		assertFalse(first.isShowing());
		assertTrue(BaseDialog.mDialog.isShowing());
		BaseDialog.closeDialog();
		assertFalse(BaseDialog.mDialog.isShowing());
		ProgressDialog p = BaseDialog.showProgress(game, "t", "wait", true, false);
		assertTrue(p.isShowing());
		// showMessage shows a toast, not a dialog.
		BaseDialog.showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
