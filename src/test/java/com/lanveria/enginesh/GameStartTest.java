package com.lanveria.enginesh;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanveria.made.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@Test
	public void start() throws Exception {
		Game game = GameTesting.launch(null).get();
		assertSame(game, AppActivity.mActivity);
		System.out.println("CALLS " + AppActivity.getLuaCalls());
	}
}
