/*
 * Drives the game by hand from a script of numbered requests and waits, and prints the Lua calls
 * each step causes. run() starts the three servers and passes the URLs they return into each
 * request's JSON. It launches Game, then replays the script line by line. After launch and after
 * every line, print() shows only the AppActivity Lua calls added since the last print, using the
 * printed cursor that the whole run shares.
 */
package com.lanveria.enginesh;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lanveria.made.AppActivity;

import stubserver.GameServer;
import stubserver.ImageUploadServer;
import stubserver.PayServer;

/**
 * The run command (README): starts the stand-in servers, launches Game and plays Lua's part from
 * the file named by -Drequests, printing each Lua function called with its dictionary. A line is
 * "ID JSON" (a request) or "wait MS" (time passes); "#" starts a comment; ${game}, ${pay} and
 * ${upload} stand for the servers' base URLs. -Dpay.modes=APPID:PMODE,PMODE... turns pay modes on for
 * an app at the pay stand-in. It is left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class LuaRun {
	/**
	 * Index of the first Lua call not yet printed; print() moves it up to the list size, so each
	 * call is shown exactly once.
	 */
	private int printed;

	@Test
	public void run() throws Exception {
		String game = new GameServer().start();
		PayServer payServer = new PayServer();
		// Splitting on both ':' and ',' puts the app id first and the modes after: "7:147,423"
		// gives [7, 147, 423], so setModes gets "7" and [147, 423]. The default "" splits to one
		// empty element, so no modes are set.
		String[] modes = System.getProperty("pay.modes", "").split("[:,]");
		if (modes.length > 1) {
			payServer.setModes(modes[0], Arrays.copyOfRange(modes, 1, modes.length));
		}
		String pay = payServer.start();
		String upload = new ImageUploadServer().start();
		Game activity = GameTesting.launch(null).get();
		// Shows the Lua calls made during launch, before any script line runs.
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("requests", "run/example.txt")), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// The limit of 2 splits only at the first run of whitespace, so spaces inside the JSON
			// stay intact.
			String[] parts = line.split("\\s+", 2);
			if (parts[0].equals("wait")) {
				// Time passes in steps of at most 50 ms: wait 120 runs 50, 50 and 20. Each step
				// advances the main looper's clock, sleeps as long in real time for background
				// threads, then settles the activity.
				for (long left = Long.parseLong(parts[1]); left > 0; left -= 50) {
					ShadowLooper.idleMainLooper(Math.min(50, left), TimeUnit.MILLISECONDS);
					Thread.sleep(Math.min(50, left));
					GameTesting.settle(activity);
				}
			} else {
				// A request line with no JSON sends an empty string.
				String json = parts.length > 1 ? parts[1] : "";
				json = json.replace("${game}", game).replace("${pay}", pay).replace("${upload}", upload);
				GameTesting.request(activity, Integer.parseInt(parts[0]), json);
			}
			print();
		}
		in.close();
	}

	private void print() {
		List<AppActivity.LuaCall> calls = AppActivity.getLuaCalls();
		for (; printed < calls.size(); printed++) {
			System.out.println("lua: " + calls.get(printed));
		}
	}
}
