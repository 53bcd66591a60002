/*
 * Shared launch and sync helpers for the Game tests. launch makes sure one ad server is running
 * and its base URL is set, then sets up Game and settles it. request hands a Lua request to Game
 * and settles again, so tests can read AppActivity's recorded calls, which calls counts.
 */
package com.lanveria.enginesh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanveria.made.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.AdServer;

/** Starts Game under Robolectric against the ad server stand-in, and plays Lua's part. */
public class GameTesting {
	private static AdServer adServer;

	public static synchronized AdServer adServer() throws Exception {
		// Created and started once per JVM, while the system property is set again on every call.
		if (adServer == null) {
			adServer = new AdServer();
			adServer.start();
		}
		// Other tests point the ad SDK elsewhere: Game's start never goes past this machine.
		System.setProperty("ad.server.base", adServer.getBase());
		return adServer;
	}

	public static ActivityController<Game> launch(Intent intent) throws Exception {
		adServer();
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent).setup();
		settle(controller.get());
		return controller;
	}

	/** A Lua request, made the way a Lua script makes it, then run to its end on every thread. */
	public static void request(Game game, int id, String json) throws Exception {
		game.luaRequest(id, json);
		settle(game);
	}

	/** How many times Lua's function has been called. */
	public static int calls(String function) {
		int n = 0;
		for (AppActivity.LuaCall call : AppActivity.getLuaCalls()) {
			n += call.function.equals(function) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper and the Lua thread until both are idle. */
	public static void settle(AppActivity game) throws Exception {
		// Three rounds cover a main-thread task that wakes Lua and an answer from Lua that posts
		// back to the main thread. Each wait lasts at most 5000 ms.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			game.waitLuaIdle(5000);
		}
	}
}
