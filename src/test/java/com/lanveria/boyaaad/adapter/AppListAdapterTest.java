/*
 * Builds an app-list reply in the server's STAT/TEXT/DATA envelope and parses it with
 * JsonParseUtil.parseAppListInfo. It then checks that AppListAdapter counts the rows, binds title
 * and description per row, and ends up empty for a non-2001 STAT.
 */
package com.lanveria.boyaaad.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.util.JsonParseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {
	@Test
	public void rowsShowTheParsedAppList() {
		// One %d for the id and two %s for the description prefix and the title; each item is
		// formatted once per app.
		String item = "{\"id\":\"%d\",\"description\":\"%s game\",\"download_url\":\"http://127.0.0.1:9/a.apk\","
				+ "\"title\":\"%s\",\"imgurl\":\"http://127.0.0.1:9/a.png\",\"callback\":\"\",\"download_num\":3}";
		String data = "{\"list\":[" + String.format(item, 1, "Puzzle", "Puzzle") + "," + String.format(item, 2, "Chess", "Chess")
				+ "],\"paging\":\"{}\"}";
		// DATA carries the list as a quoted JSON string, not as a nested object, so the inner
		// document is quoted into the envelope.
		String json = "{\"STAT\":2001,\"TEXT\":\"\",\"DATA\":" + org.json.JSONObject.quote(data) + "}";
		Activity activity = Robolectric.setupActivity(Activity.class);
		AppListAdapter adapter = new AppListAdapter(activity, JsonParseUtil.parseAppListInfo(json));

		assertEquals(2, adapter.getCount());
		// Position 1 is the second item, Chess. Its title lands in tv_app_name and its
		// description, "Chess game", in tv_app_mes.
		View row = adapter.getView(1, null, new FrameLayout(activity));
		assertEquals("Chess", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("Chess game", ((TextView) row.findViewById(R.id.tv_app_mes)).getText().toString());
		assertEquals(0, new AppListAdapter(activity, JsonParseUtil.parseAppListInfo("{\"STAT\":4001}")).getCount());
	}
}
