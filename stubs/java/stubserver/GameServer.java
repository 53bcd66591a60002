package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the game server's file and promotion parts (on 127.0.0.1); its image upload is
 * ImageUploadServer. GET files/NAME: a file whose text names it; GET files/NAME.zip: a zip built on
 * request (NAME/readme.txt and NAME/data/info.json); GET promotion: the promotion page.
 */
public class GameServer extends LocalServer {
	/** The text of files/NAME. */
	public static String fileText(String name) {
		return "File " + name + " from the game server\n";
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
