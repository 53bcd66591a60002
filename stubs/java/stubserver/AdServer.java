/*
 * Answers an ad SDK's HTTP calls from the public fields, which a test may change: /init checks
 * app_key and an MD5 sign of key, time and secret before it returns the config, /APP_ID/ads lists
 * the wall and interstitial ads for the asked types that adTypes also offers, and the report paths
 * need the matching app_id. Any call that is not for an image and whose last path segment is in
 * failing gets an error reply before these checks. Every image path gets a solid PNG whose hue
 * comes from the name's hash.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the ad server of the ad SDK (com.lanveria.boyaaad), which cannot be had here.
 * Serves on 127.0.0.1: init config (/init), ad lists by type (/APP_ID/ads), install report
 * (/report/install), exposure and click reports (/report/event; a GET click records the click and
 * redirects to the ad's link), and ad images (/img/GROUP_DPI.png, a solid PNG drawn here).
 * Answers come from the request and the data below, which a test may set. Every report and list
 * request is kept in {@link #log}.
 */
public class AdServer extends LocalServer {
	/** One ad of the server. */
	public static class Ad {
		public int group;
		public String name, packageName, reportMode, link;

		public Ad(int group, String name, String packageName, String reportMode, String link) {
			this.group = group;
			this.name = name;
			this.packageName = packageName;
			this.reportMode = reportMode;
			this.link = link;
		}
	}

	public String appKey = "YOUR_AD_APP_ID", appSecret = "YOUR_AD_APP_SECRET";
	public long appId = 1001;
	public int status = 1, adStatus = 1;
	public String reportMode = "imei";
	public String[] adTypes = { "1", "2" };
	/** Seconds a cached ad image may be kept. */
	public long imageCacheTime = 7 * 24 * 3600;
	public final List<Ad> wall = new ArrayList<Ad>();
	public Ad interstitial;
	/** Names of the calls ("init", "ads", "install", "event") that answer with an error reply. */
	public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	/** "ads 1,2", "install imei", "exposure GROUP", "click GROUP", "img NAME", "CALL failed", in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public AdServer() {
		wall.add(new Ad(11, "Puzzle", "com.example.puzzle", "imei", "http://127.0.0.1:9/puzzle.apk"));
		wall.add(new Ad(12, "Racer", "com.example.racer", "imei", "http://127.0.0.1:9/racer.apk"));
		wall.add(new Ad(13, "Chess", "com.example.chess", "url", "http://127.0.0.1:9/chess.html"));
		interstitial = new Ad(21, "Cards", "com.example.cards", "url", "http://127.0.0.1:9/cards.html");
	}

	public int count(String entry) {
		synchronized (log) {
			return Collections.frequency(log, entry);
		}
	}

	@Override
	protected void serve(HttpExchange exchange, String path, Map<String, String> params, String body)
			throws IOException {
		try {
			String call = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				log.add("img " + call);
				reply(exchange, 200, "image/png", png(call));
			} else if (failing.contains(call)) {
				log.add(call + " failed");
				reply(exchange, error(500, "server", call + " failed"));
			} else if (path.equals("/init")) {
				init(exchange, params);
			} else if (path.equals("/" + appId + "/ads")) {
				ads(exchange, params.get("ad_types"));
			} else if (!String.valueOf(appId).equals(params.get("app_id"))) {
				reply(exchange, error(404, "app", "unknown app_id"));
			} else if (path.equals("/report/install")) {
				log.add("install " + params.get("report_mode"));
				reply(exchange, "{\"error\":\"\"}");
			} else if (path.equals("/report/event")) {
				event(exchange, params.get("type"), new JSONArray(params.get("data")));
			} else {
				reply(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			reply(exchange, error(400, "request", e.getMessage()));
		}
	}

	private void init(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		if (!appKey.equals(params.get("app_key"))
				|| !md5(appKey + params.get("time") + appSecret).equals(params.get("sign"))) {
			reply(exchange, error(403, "auth", "bad app_key or sign"));
			return;
		}
		JSONObject config = new JSONObject();
		config.put("error", "");
		config.put("app_id", appId);
		config.put("package_name", params.get("package_name"));
		config.put("status", status);
		config.put("ad_status", adStatus);
		config.put("report_mode", reportMode);
		config.put("server_name", "ad stand-in");
		config.put("server_path", getBase() + appId + "/ads");
		config.put("image_cache_time", imageCacheTime);
		config.put("report_domain", getBase() + "report");
		config.put("ad_types", new JSONArray(Arrays.asList(adTypes)));
		reply(exchange, config.toString());
	}

	private void ads(HttpExchange exchange, String types) throws IOException, JSONException {
		log.add("ads " + types);
		List<String> asked = Arrays.asList(types.split(","));
		List<String> offered = Arrays.asList(adTypes);
		JSONArray reply = new JSONArray();
		if (asked.contains("1") && offered.contains("1")) {
			JSONArray items = new JSONArray();
			for (Ad ad : wall) {
				items.put(json(ad));
			}
			reply.put(new JSONObject().put("ad_type", 1).put("items", items));
		}
		if (asked.contains("2") && offered.contains("2") && interstitial != null) {
			reply.put(json(interstitial).put("ad_type", 2));
		}
		reply(exchange, reply.toString());
	}

	private void event(HttpExchange exchange, String type, JSONArray data) throws IOException, JSONException {
		Ad first = null;
		for (int i = 0; i < data.length(); i++) {
			Ad ad = find(data.getJSONObject(i).getInt("adgroup_id"));
			if (ad == null) {
				reply(exchange, error(404, "ad", "unknown adgroup_id"));
				return;
			}
			first = first == null ? ad : first;
			log.add(type + " " + ad.group);
		}
		if ("GET".equals(exchange.getRequestMethod()) && "click".equals(type) && first != null) {
			redirect(exchange, first.link);
		} else {
			reply(exchange, "{\"error\":\"\"}");
		}
	}

	private Ad find(int group) {
		if (interstitial != null && interstitial.group == group) {
			return interstitial;
		}
		for (Ad ad : wall) {
			if (ad.group == group) {
				return ad;
			}
		}
		return null;
	}

	private JSONObject json(Ad ad) throws JSONException {
		JSONObject image = new JSONObject();
		for (String dpi : new String[] { "ldpi", "mdpi", "hdpi" }) {
			image.put(dpi, getBase() + "img/" + ad.group + "_" + dpi + ".png");
		}
		return new JSONObject().put("adgroup_id", ad.group).put("name", ad.name)
				.put("adcampaign_id", "c" + ad.group).put("adset_id", "s" + ad.group).put("title", ad.name)
				.put("description", ad.name + " game").put("package_name", ad.packageName)
				.put("link_url", ad.link).put("report_mode", ad.reportMode).put("image", image);
	}

	private static String error(int code, String type, String message) {
		try {
			return new JSONObject().put("error",
					new JSONObject().put("code", code).put("type", type).put("message", message).toString()).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A 64x64 PNG of one colour, taken from the image's name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String md5(String text) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
