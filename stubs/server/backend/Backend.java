/*
 * Stand-in of the app's HTTP backend, which can't be had. A small HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 that answers the route/action pairs the com.quasatro.api
 * Server* classes send, in the reply shape they read ({"state":1,...,"list":...} or
 * {"state":0,"errorMsg":"..."}). Data is kept in memory (Store.java, routes in Routes.java);
 * content no app route creates comes from a JSON data file named at start.
 *   GET  /api?route=..&action=..&...   the routes (HttpHelper.url points here); a POST form too
 *   POST /upload                      multipart uploads of com.util.UploadFileUtil (MyApplication.path)
 *   GET  /files/NAME                  stored files; /files/small/BASE_small.EXT gives BASE.EXT
 * Data file: {"TABLE": [records...], ...}; records keep the keys of the app's beans, plus the keys
 * the routes filter on: league; season (lid); stageitem (lid, seid, current=1 for the current
 * round); stage (lid, seid); match (stiid, team1, team2); event, matchplayer, live (mid); ballteam;
 * player; playerdata (pid, tid, lid, seid, type); news (pid: league, mid: match); banner; version
 * (app); trend; city; zone (city: its name); place (zone: its name, city); placetime (pid: place);
 * discussgroup; discusstitle (gid: group). Any other table (user, team...) may be seeded too.
 * See sample-data.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Backend extends Routes {
	final Map<String, byte[]> files = new HashMap<>();
	String base;

	/** Starts a server on 127.0.0.1 (port 0: any free port) with the data file (may be null); returns the port. */
	public static int start(int port, String dataFile) throws Exception {
		Backend b = new Backend();
		if (dataFile != null)
			b.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", b::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		b.base = "http://127.0.0.1:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/files/")) {
				String name = path.substring(7).replace("small/", "").replace("_small.", ".");
				synchronized (this) {
					out = files.get(name);
				}
				if (out == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				type = "application/octet-stream";
			} else {
				JSONObject reply;
				synchronized (this) {
					reply = path.startsWith("/upload") ? upload(ex.getRequestHeaders().getFirst("Content-Type"), body)
							: handle(query(ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)));
				}
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** The parameters of a query string and of a form body (empty for a GET). */
	static Map<String, String> query(String q, String form) throws Exception {
		Map<String, String> p = new HashMap<>();
		if (q != null)
			form = q + "&" + form;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	/** Splits a multipart body into its text fields and files, stores the files and files them under their records. */
	JSONObject upload(String contentType, byte[] body) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> parts = new java.util.LinkedHashMap<>();
		for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attr(head, "name");
			String file = attr(head, "filename");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (file != null)
				parts.put(file, bytes);
			else if (name != null)
				fields.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
		return stored(fields, parts);
	}

	static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** Keeps a file and returns the URL it is served at. */
	String keep(String name, byte[] data) {
		files.put(name, data);
		try {
			return base + "/files/" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
