package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the game server's file, promotion and image-upload parts (on 127.0.0.1).
 * GET files/NAME: a file whose text names it; GET files/NAME.zip: a zip built on request
 * (NAME/readme.txt and NAME/data/info.json); GET promotion: the promotion page; POST upload: stores
 * the body and answers {"code":0,"name":...,"url":...}; GET images/NAME: a stored upload.
 */
public class GameServer extends LocalServer {
	private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

	/** The text of files/NAME. */
	public static String fileText(String name) {
		return "File " + name + " from the game server\n";
	}

	/** The bytes stored under an upload's name, or null. */
	public synchronized byte[] getImage(String name) {
		return images.get(name);
	}

	/** An upload's body is binary, so it is stored as read, before the base decodes any text. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"/upload".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
			super.handle(exchange);
			return;
		}
		try {
			byte[] data = read(exchange.getRequestBody());
			String name;
			synchronized (this) {
				name = "img" + (images.size() + 1) + ".png";
				images.put(name, data);
			}
			reply(exchange, "{\"code\":0,\"name\":\"" + name + "\",\"url\":\"" + getBase() + "images/" + name + "\"}");
		} finally {
			exchange.close();
		}
	}

	@Override
	protected void serve(HttpExchange exchange, String path, Map<String, String> params, String body)
			throws IOException {
		if (path.startsWith("/files/") && path.length() > 7) {
			String name = path.substring(7);
			if (name.endsWith(".zip")) {
				reply(exchange, 200, "application/zip", zip(name.substring(0, name.length() - 4)));
			} else {
				reply(exchange, 200, "application/octet-stream", fileText(name).getBytes("UTF-8"));
			}
		} else if (path.equals("/promotion")) {
			String page = "<html><head><title>Promotion</title><script>"
					+ "function actJSRenderMethod(data){document.getElementById('act').innerHTML=JSON.stringify(data);}"
					+ "</script></head><body><h1>This week's promotion</h1><div id=\"act\"></div></body></html>";
			reply(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
		} else if (path.startsWith("/images/") && getImage(path.substring(8)) != null) {
			reply(exchange, 200, "image/png", getImage(path.substring(8)));
		} else {
			reply(exchange, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
		}
	}

	private static byte[] zip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name + "/readme.txt"));
		zip.write(fileText(name + "/readme.txt").getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry(name + "/data/info.json"));
		zip.write(("{\"name\":\"" + name + "\"}").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
