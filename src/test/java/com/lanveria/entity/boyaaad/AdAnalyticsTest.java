package com.lanveria.entity.boyaaad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanveria.boyaaad.AdTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsTest {
	@Test
	public void luaAdEventIsReportedToTheAdServer() throws Exception {
		AdServer server = AdTesting.start();
		Application app = RuntimeEnvironment.getApplication();
		AdTesting.init(app);
		AdAnalytics.getAnalytics(app).lanveriaAdEvent("{\"type\":\"click\",\"data\":[{\"adgroup_id\":21}]}");
		AdTesting.settle(app);
		assertEquals(1, server.count("click 21"));
		server.stop();
	}
}
