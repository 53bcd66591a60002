package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the pay server (payCnHost and the goods API):
 * GET pay/modes?sid&appid: the pay modes on for that app;
 * GET goods?sid&appid&pmode: the goods of a pay mode and their name prices;
 * POST pay/order: a new order with the data its pay mode reads;
 * POST pay/pdata: pay statistics, kept;
 * GET or POST pay/page?order: the web pay page of an order.
 */
public class PayServer extends LocalServer {
	private final Map<String, List<String>> modes = new HashMap<String, List<String>>();
	private final Map<String, Map<String, String>> orders = Collections
			.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	private final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** id, getname, pamount, pchips, pcoins, first_pay ("" for none). */
	private static final String[][] GOODS = { { "1", "100 chips", "1", "100", "0", "" },
			{ "2", "300 chips", "3", "300", "0", "" }, { "3", "1000 chips", "10", "1000", "0", "" },
			{ "4", "6000 chips first pay", "49", "6000", "0", "1" }, { "5", "5000 chips", "49", "5000", "0", "-1" },
			{ "6", "10 J coins", "20", "0", "10", "" } };

	/** Turns these pay modes on for the app. */
	public void setModes(String appid, String... pmodes) {
		modes.put(appid, Arrays.asList(pmodes));
	}

	public Map<String, Map<String, String>> getOrders() {
		return orders;
	}

	public List<Map<String, String>> getStats() {
		return stats;
	}

	@Override
	protected void serve(HttpExchange exchange, String path, Map<String, String> params, String body)
			throws IOException {
		try {
			if (path.endsWith("/pay/modes")) {
				List<String> on = modes.get(params.get("appid"));
				reply(exchange, new JSONObject().put("code", 200)
						.put("pmodes", new JSONArray(on == null ? new ArrayList<String>() : on)).toString());
			} else if (path.endsWith("/goods")) {
				reply(exchange, goods(params.get("pmode")));
			} else if (path.endsWith("/pay/order")) {
				reply(exchange, order(params));
			} else if (path.endsWith("/pay/pdata")) {
				stats.add(params);
				reply(exchange, "{\"code\":200}");
			} else if (path.endsWith("/pay/page")) {
				String order = params.get("order");
				String html = orders.containsKey(order) ? "<html><body><h1>Order " + order + "</h1><p>"
						+ orders.get(order).get("amt") + "</p><a href=\"page?order=" + order + "&amp;step=2\">Pay</a></body></html>"
						: "<html><body>No such order</body></html>";
				reply(exchange, orders.containsKey(order) ? 200 : 404, "text/html; charset=utf-8", html.getBytes("UTF-8"));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private String goods(String pmode) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray nameprice = new JSONArray();
		for (String[] g : GOODS) {
			JSONObject item = new JSONObject().put("id", g[0]).put("getname", g[1]).put("pamount", g[2])
					.put("pchips", g[3]).put("pcoins", g[4]).put("ptype", g[4].equals("0") ? "0" : "1").put("pmode", pmode);
			if (g[5].length() > 0) {
				item.put("first_pay", g[5]);
			}
			result.put(item);
			nameprice.put(new JSONObject().put("name", g[1]).put("price", g[2]));
		}
		return new JSONObject().put("code", 200).put("result", result).put("nameprice", nameprice).toString();
	}

	private String order(Map<String, String> params) throws JSONException {
		String pmode = params.get("pmode");
		double amt;
		try {
			amt = Double.parseDouble(params.get("amt"));
		} catch (Exception e) {
			amt = 0;
		}
		if (pmode == null || amt <= 0 || params.get("sid") == null) {
			return new JSONObject().put("code", 400).put("msg", "pmode, amt and sid are needed").toString();
		}
		String order = "O" + (orders.size() + 1) + "-" + pmode;
		orders.put(order, params);
		JSONObject data = new JSONObject().put("order", order).put("PMODE", pmode)
				.put("PAMOUNT", String.valueOf((long) amt)).put("URL", getBase() + "pay/page?order=" + order);
		if (pmode.equals("412") || pmode.equals("413")) {
			data.put("DATA", order + "|" + (long) amt);
		} else if (pmode.equals("418")) {
			data.put("payurl", getBase() + "pay/page?order=" + order).put("authCode", "A" + order)
					.put("facId", "F" + params.get("appid")).put("facMemId", params.get("sitemid"))
					.put("hash", Integer.toHexString(order.hashCode()));
		} else if (pmode.equals("423") || pmode.equals("209")) {
			data.put("shortcode", "4541").put("keyword", "E2P");
		} else if (pmode.equals("410")) {
			data.put("serverId", "svc" + params.get("appid")).put("appSecret", "sec" + params.get("sid"));
		} else if (pmode.equals("432")) {
			data.put("keystaging", "ks" + params.get("appid")).put("keygateway", "kg" + params.get("appid"))
					.put("merchantcode", "M" + params.get("sid"));
		} else if (pmode.equals("433") || pmode.equals("268")) {
			JSONObject item = new JSONObject().put("name", params.get("desc"))
					.put("code", Integer.parseInt(params.containsKey("productId") ? params.get("productId") : "0"))
					.put("price", (int) amt);
			data.put("apiKey", "key" + params.get("appid")).put("items", new JSONArray().put(item).toString())
					.put("country", "360").put("currency", "360");
		}
		return new JSONObject().put("code", 200).put("data", data).toString();
	}
}
