package stubserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the game server's head-image upload (what UploadHeadImage posts to). POST any path
 * with a multipart/form-data body: fields "mid", "sid", "name" and the file part "file". It keeps
 * the file as the user's (mid's) image and answers {"ret": 0, "mid", "name", "size", "url"}, where
 * GET of url serves the kept bytes; a body without mid or file answers {"ret": 1, "msg"} with 400.
 */
public class ImageUploadServer extends LocalServer {
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] image;
				synchronized (images) {
					image = images.get(path);
				}
				if (image != null) {
					reply(exchange, 200, "application/octet-stream", image);
				} else {
					reply(exchange, 404, "text/plain", "no such image".getBytes("UTF-8"));
				}
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type != null ? type.indexOf("boundary=") : -1;
			Map<String, byte[]> parts = at < 0 ? new HashMap<String, byte[]>()
					: multipart(read(exchange.getRequestBody()), type.substring(at + "boundary=".length()));
			String mid = text(parts.get("mid"));
			String name = text(parts.get("name"));
			byte[] file = parts.get("file");
			JSONObject answer = new JSONObject();
			if (mid.length() == 0 || file == null) {
				answer.put("ret", 1).put("msg", "mid and file are needed");
				reply(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
				return;
			}
			String key = "/head/" + mid + "/" + name;
			synchronized (images) {
				images.put(key, file);
			}
			answer.put("ret", 0).put("mid", mid).put("name", name).put("size", file.length)
					.put("url", getBase() + key.substring(1));
			reply(exchange, answer.toString());
		} catch (JSONException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	@Override
	protected void serve(HttpExchange exchange, String path, Map<String, String> params, String body) {
		// handle() answers every request itself.
	}

	/** The bytes of the last image kept for mid under that name, or null. */
	public byte[] getImage(String mid, String name) {
		synchronized (images) {
			return images.get("/head/" + mid + "/" + name);
		}
	}

	private static String text(byte[] bytes) throws IOException {
		return bytes != null ? new String(bytes, "UTF-8") : "";
	}

	/** Splits a multipart body into its parts' contents, by each part's name. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headerStart);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headerStart);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, "UTF-8");
			int n = headers.indexOf("name=\"");
			if (n >= 0) {
				String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
				int from = headerEnd + 4;
				int to = next - 2; // the CRLF before the next delimiter
				byte[] content = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, content, 0, content.length);
				parts.put(name, content);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
