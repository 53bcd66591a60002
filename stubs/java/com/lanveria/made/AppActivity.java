package com.lanveria.made;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the Lua engine host (the Lua VM and its GL renderer), which is not rebuilt here.
 * Lua's side is a Java store of named dictionaries; call_lua(name) is what Lua receives, kept with
 * a copy of the dictionary of that name so that a run can print it and a test can read it.
 * Lua-side work runs on its own "Lua" thread. A Lua request to Java is made with luaRequest(id,
 * json): the request goes into dictionary LUA_CALL_DICT and the engine calls OnLuaCall() on the UI
 * thread, as the engine does when a script calls Java.
 */
public abstract class AppActivity extends Activity {
	private static final String TAG = "LuaEngine";

	/** The dictionary that a Lua request to Java is left in: its id and its JSON text. */
	public static final String LUA_CALL_DICT = "LuaCallJava";
	public static final String LUA_CALL_ID = "id";
	public static final String LUA_CALL_JSON = "json";

	public static AppActivity mActivity;
	public View mGLView;
	protected int mWidth;
	protected int mHeight;

	private static final Map<String, Map<String, Object>> sDicts = new HashMap<String, Map<String, Object>>();
	private static final List<LuaCall> sLuaCalls = new ArrayList<LuaCall>();

	private HandlerThread mLuaThread;
	private Handler mLuaHandler;
	private Bundle mSavedInstanceState;

	/** One call of a Lua function, with the dictionary of that name as it was at the call. */
	public static class LuaCall {
		public final String function;
		public final Map<String, Object> dict;

		LuaCall(String function, Map<String, Object> dict) {
			this.function = function;
			this.dict = dict;
		}

		@Override
		public String toString() {
			return function + " " + dict;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mSavedInstanceState = savedInstanceState;
		// A new engine starts with a new Lua state.
		synchronized (sDicts) {
			sDicts.clear();
			sLuaCalls.clear();
		}
		mLuaThread = new HandlerThread("Lua");
		mLuaThread.start();
		mLuaHandler = new Handler(mLuaThread.getLooper());
	}

	/** Sets the layout, takes the GL view from it and the size from the display. */
	protected void CreateApp(int layoutResId, int glSurfaceViewResId) {
		onBeforeInitGL(mSavedInstanceState);
		setContentView(layoutResId);
		mGLView = findViewById(glSurfaceViewResId);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	/** Called on the UI thread when Lua calls Java. */
	protected abstract void OnLuaCall();

	/** The engine's message box, used for a failing Lua task. */
	protected void showDialog(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onBeforeKillProcess() {
		if (mLuaThread != null) {
			mLuaThread.quitSafely();
		}
	}

	public static void terminateProcess() {
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();
			mActivity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLuaThread != null) {
			mLuaThread.quitSafely();
		}
	}

	/** The folder for saved images, ending in '/'. */
	public String getImagePath() {
		File dir = getExternalFilesDir("images");
		if (dir == null) {
			dir = new File(getFilesDir(), "images");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public void runOnLuaThread(final Runnable task) {
		mLuaHandler.post(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (final RuntimeException e) {
					Log.e(TAG, "Lua task failed", e);
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog("Lua", String.valueOf(e));
						}
					});
				}
			}
		});
	}

	// ---- Lua's side: what a script does, and what a run or a test reads ----

	/**
	 * A Lua script's request to Java: the id and JSON go into LUA_CALL_DICT, then the engine calls
	 * OnLuaCall() on the UI thread.
	 */
	public void luaRequest(final int id, final String json) {
		runOnUiThread(new Runnable() {
			public void run() {
				dict_set_int(LUA_CALL_DICT, LUA_CALL_ID, id);
				dict_set_string(LUA_CALL_DICT, LUA_CALL_JSON, json);
				OnLuaCall();
			}
		});
	}

	/** Waits until the Lua thread has run every task posted so far. */
	public boolean waitLuaIdle(long timeoutMs) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		mLuaHandler.post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		return done.await(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** Every Lua function called so far, in order. */
	public static List<LuaCall> getLuaCalls() {
		synchronized (sDicts) {
			return new ArrayList<LuaCall>(sLuaCalls);
		}
	}

	/** The last call of the Lua function, or null. */
	public static LuaCall getLastLuaCall(String function) {
		synchronized (sDicts) {
			for (int i = sLuaCalls.size() - 1; i >= 0; i--) {
				if (sLuaCalls.get(i).function.equals(function)) {
					return sLuaCalls.get(i);
				}
			}
		}
		return null;
	}

	// ---- the engine's dictionary and call API ----

	public static void call_lua(String function) {
		LuaCall call;
		synchronized (sDicts) {
			Map<String, Object> dict = sDicts.get(function);
			call = new LuaCall(function, dict == null ? new TreeMap<String, Object>()
					: new TreeMap<String, Object>(dict));
			sLuaCalls.add(call);
		}
		Log.i(TAG, "call_lua " + call);
	}

	private static void put(String dict, String key, Object value) {
		synchronized (sDicts) {
			Map<String, Object> d = sDicts.get(dict);
			if (d == null) {
				d = new HashMap<String, Object>();
				sDicts.put(dict, d);
			}
			if (value == null) {
				d.remove(key);
			} else {
				d.put(key, value);
			}
		}
	}

	private static Object get(String dict, String key) {
		synchronized (sDicts) {
			Map<String, Object> d = sDicts.get(dict);
			return d == null ? null : d.get(key);
		}
	}

	public static void dict_set_int(String dict, String key, int value) {
		put(dict, key, Integer.valueOf(value));
	}

	/** A null value unsets the key, as a Lua nil does. */
	public static void dict_set_string(String dict, String key, String value) {
		put(dict, key, value);
	}

	public static String dict_get_string(String dict, String key) {
		Object value = get(dict, key);
		return value == null ? null : value.toString();
	}

	public static int dict_get_int(String dict, String key, int def) {
		return (int) dict_get_double(dict, key, def);
	}

	public static double dict_get_double(String dict, String key, double def) {
		Object value = get(dict, key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value != null) {
			try {
				return Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}
}
