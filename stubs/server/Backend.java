/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement on
 * the JDK's HTTP server. It takes the app's form POSTs (urlencoded or multipart) at the paths in
 * CtHttpHelper and answers in the envelope the runnables parse: {"state":"success", "message",
 * "data"}, {"state":"error","message":"暂无数据"} when nothing matches, or a failure message when a
 * request is wrong. Its tables live in memory, seeded from the JSON files in data/ beside it; what
 * the app writes is kept there, so later reads show it. Each area's endpoints are in the *Api
 * classes of this package.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	/** One request's form fields and uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/** The field's value; a missing or empty one fails the request. */
		public String require(String name) {
			String value = param(name);
			if (value.length() == 0) {
				throw new Failure("缺少参数" + name);
			}
			return value;
		}
	}

	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** Thrown by an endpoint to answer with a failure message. */
	public static class Failure extends RuntimeException {
		public Failure(String message) {
			super(message);
		}
	}

	public interface Endpoint {
		Map<String, Object> handle(Request request);
	}

	/** A GET-able page the app's web views show, answered as HTML. */
	public interface Page {
		String html(Request request);
	}

	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().create();

	private final File dataDir;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, Page> pages = new HashMap<String, Page>();
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private Map<String, List<Map<String, Object>>> tables;
	private HttpServer server;
	private String base;

	public Backend(File dataDir) {
		this.dataDir = dataDir;
		ShellApi.register(this);
		NewsApi.register(this);
		RegisterApi.register(this);
		DoctorApi.register(this);
		CircleApi.register(this);
		ToolApi.register(this);
		UserApi.register(this);
	}

	/** Starts on the loopback port given (0 for any free one) and seeds the tables. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		reset();
		server.createContext("/", this::serve);
		server.start();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return base;
	}

	/** Drops what was written and seeds the tables again from the data files. */
	public synchronized void reset() throws IOException {
		tables = new HashMap<String, List<Map<String, Object>>>();
		stored.clear();
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
					.replace("{base}", base);
			Map<String, List<Map<String, Object>>> seed = GSON.fromJson(text,
					new TypeToken<Map<String, List<Map<String, Object>>>>() {
					}.getType());
			for (Map.Entry<String, List<Map<String, Object>>> entry : seed.entrySet()) {
				table(entry.getKey()).addAll(entry.getValue());
			}
		}
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The endpoint registered so far at path, or null: for an area that shares a path with another. */
	public Endpoint endpoint(String path) {
		return endpoints.get(path);
	}

	public void page(String path, Page page) {
		pages.put(path, page);
	}

	/** The rows of a table, created empty when first named. Callers hold the Backend's lock. */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** One more than the largest numeric value of key in the table. */
	public long nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, num(row.get(key)));
		}
		return max + 1;
	}

	/** Keeps an uploaded file and gives the address it is served at. */
	public String keep(Upload upload) {
		String name = stored.size() + 1 + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		stored.put(name, upload.bytes);
		return base + "upload/" + name;
	}

	// ----- envelopes and helpers the endpoints share -----

	public static Map<String, Object> ok(Object data) {
		return envelope("success", "操作成功", data);
	}

	/** Success that carries only a message. */
	public static Map<String, Object> done(String message) {
		return envelope("success", message, null);
	}

	public static Map<String, Object> none() {
		return envelope("error", "暂无数据", null);
	}

	/** A list's answer: the rows, or "暂无数据" when there are none. */
	public static Map<String, Object> rows(List<Map<String, Object>> rows) {
		return rows.isEmpty() ? none() : ok(rows);
	}

	static Map<String, Object> envelope(String state, String message, Object data) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("state", state);
		map.put("message", message);
		if (data != null) {
			map.put("data", data);
		}
		return map;
	}

	public static long num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0 : (long) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String str(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
			return String.valueOf(((Number) value).longValue());
		}
		return value.toString();
	}

	/** Rows whose key holds the value given, compared as text. */
	public static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (str(row.get(key)).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The page PageIndex (from 1) of PageSize rows; without a size, all rows. */
	public static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request request) {
		int size = request.intParam("PageSize", rows.size());
		int index = Math.max(1, request.intParam("PageIndex", 1));
		int from = Math.min(rows.size(), (index - 1) * Math.max(size, 0));
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0))));
	}

	public static Map<String, Object> copy(Map<String, Object> row) {
		return new LinkedHashMap<String, Object>(row);
	}

	/** A copy of the row with only the keys given, in that order. */
	public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> picked = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			picked.put(key, row.get(key));
		}
		return picked;
	}

	/** The first row of the table whose key holds the value (compared as text), or null. */
	public Map<String, Object> find(String table, String key, String value) {
		List<Map<String, Object>> found = where(table(table), key, value.trim());
		return found.isEmpty() ? null : found.get(0);
	}

	/** The current time as the app shows it, yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Text made safe to put into a page. */
	public static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A plain page: the (escaped) title, then the non-empty paragraphs, given as HTML. */
	public static String html(String title, String... paragraphs) {
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>");
		for (String paragraph : paragraphs) {
			if (!paragraph.isEmpty()) {
				page.append("<p>").append(paragraph).append("</p>");
			}
		}
		return page.append("</body></html>").toString();
	}

	// ----- HTTP -----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		synchronized (this) {
			if (path.startsWith("upload/") && stored.containsKey(path.substring(7))) {
				body = stored.get(path.substring(7));
				type = "application/octet-stream";
			} else if (path.startsWith("files/") && !path.contains("..")
					&& new File(dataDir, path).isFile()) {
				body = Files.readAllBytes(new File(dataDir, path).toPath());
				type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
			} else if (pages.containsKey(path)) {
				body = pages.get(path).html(parse(exchange)).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				Endpoint endpoint = endpoints.get(path);
				Map<String, Object> answer;
				if (endpoint == null) {
					status = 404;
					answer = envelope("error", "没有此接口: " + path, null);
				} else {
					try {
						answer = endpoint.handle(parse(exchange));
					} catch (Failure failure) {
						answer = envelope("error", failure.getMessage(), null);
					}
				}
				System.out.println("[backend] " + path + " -> " + answer.get("state") + " " + answer.get("message"));
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, request);
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static void parseForm(String form, Request request) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			request.params.put(name, value);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				request.files.put(name, new Upload(fileName, bytes));
			} else if (name != null) {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 4;
		String rest = new String(head.substring(from).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		return rest.substring(0, rest.indexOf('"'));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
