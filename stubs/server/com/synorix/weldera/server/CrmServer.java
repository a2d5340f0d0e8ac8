// Stand-in (replacement) of the CRM server for tests and the start: HTTP, dispatch and form parsing.
// An in-memory server (JDK com.sun.net.httpserver) on the address of conf.properties' app.base.url.
// Every action is <base><action>: the app POSTs a form (k=v&k=v, UTF-8, no Content-Type; an upload
// is multipart/form-data) and reads JSON back; a session is the clientAppmarkID parameter, never a cookie.
package com.synorix.weldera.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CrmServer {

	/** reply envelope keys the app reads (wa/FinalDictionary) */
	static final String RESULT = "resultData_for_app";
	static final String DATA = "data_for_app";
	static final String ERROR = "errorMsg_for_app";
	static final String APPMARK = "resultappmark_for_app";
	static final String MODUL_IS_UPDATE = "modul_is_update";
	/** the session parameter */
	static final String SESSION = "clientAppmarkID";

	/** one action of the server */
	interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** a file part of an upload (multipart/form-data) */
	static final class Upload {
		final String fileName;
		final String contentType;
		final byte[] bytes;

		Upload(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** what an action gets: its name, the merged query and form parameters, the uploaded files, the session's account */
	static final class Request {
		final String method;
		final String action;
		final Map<String, String> params;
		/** part name → file, for an upload */
		final Map<String, Upload> files;
		/** the session's account, set for actions registered with withSession */
		JSONObject account;

		Request(String method, String action, Map<String, String> params, Map<String, Upload> files) {
			this.method = method;
			this.action = action;
			this.params = params;
			this.files = files;
		}

		String param(String name) {
			return params.get(name);
		}
	}

	/** what an action answers */
	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(JSONObject json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply xml(String text) {
			return new Reply(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static CrmServer instance;

	private final String baseUrl;
	private final String basePath;
	private final Store store = new Store();
	/** action name (file name without ".yk") → handler */
	private final Map<String, Handler> actions = new HashMap<>();
	/** what the app asked for, for tests: "nothing was sent" */
	private final List<String> asked = new ArrayList<>();
	/** actions that answer a server fault (500) until the next reset */
	private final Set<String> broken = ConcurrentHashMap.newKeySet();
	/** action → milliseconds its answers wait, until the next reset */
	private final Map<String, Long> delays = new ConcurrentHashMap<>();
	/** the server's date; null: the machine's */
	private volatile LocalDate today;

	/** starts the server once per JVM, on the host and port of app.base.url */
	public static synchronized CrmServer get() {
		if (instance == null) {
			try {
				instance = new CrmServer(readBaseUrl());
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("CRM server replacement did not start", e);
			}
		}
		return instance;
	}

	private static String readBaseUrl() throws IOException {
		Properties conf = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get("src/main/assets/conf.properties"), StandardCharsets.UTF_8)) {
			conf.load(in);
		}
		return conf.getProperty("app.base.url");
	}

	private CrmServer(String baseUrl) throws IOException, JSONException {
		this.baseUrl = baseUrl;
		URI uri = URI.create(baseUrl);
		basePath = uri.getPath();
		actions.put("update.xml", this::updateInfo);
		actions.put("weldera.apk", this::apk);
		new AccountActions(store).register(this);
		new ModuleActions(store).register(this);
		new LinkmanBusinessActions(store).register(this);
		new ApprovalActions(store).register(this);
		new ComplaintActions(store).register(this);
		new OrderActions(store).register(this);
		new ActivityActions(store).register(this);
		new ProductActions(store).register(this);
		new MemoActions(store).register(this);
		new WorkreportActions(store, this).register();
		new SignActions(store).register(this);

		HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext(basePath, this::exchange);
		http.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "crm-server");
			thread.setDaemon(true);
			return thread;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it: started from a
		// daemon thread, the server does not keep the JVM alive once tests or the start are done.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.out.println("CrmServer: listening on " + baseUrl);
	}

	/** registers an action (name = file name without ".yk") */
	void action(String name, Handler handler) {
		actions.put(name, handler);
	}

	/** the handler runs only with a known session (request.account set), else the reply is mbllogin */
	Handler withSession(Handler handler) {
		return request -> {
			request.account = store.session(request.param(SESSION));
			if (request.account == null) {
				return empty("mbllogin");
			}
			return handler.handle(request);
		};
	}

	/**
	 * registers an action that runs only with a known session and with the store locked; a failed
	 * check (ModuleActions.Invalid) answers its message as errorMsg_for_app, but a view action
	 * (name ending in "view") whose record isn't there (ModuleActions.Gone) answers mblnone
	 */
	void lockedAction(String name, Handler handler) {
		action(name, withSession(request -> {
			synchronized (store) {
				try {
					return handler.handle(request);
				} catch (ModuleActions.Invalid e) {
					if (e instanceof ModuleActions.Gone && name.endsWith("view")) {
						return empty("mblnone");
					}
					return ModuleActions.error(e.getMessage());
				}
			}
		}));
	}

	/** {"resultData_for_app": status} */
	static JSONObject envelope(String status) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put(RESULT, status);
		return reply;
	}

	/** {"resultData_for_app": status, "data_for_app": []} */
	static Reply empty(String status) throws JSONException {
		return Reply.json(envelope(status).put(DATA, new JSONArray()));
	}

	// ---- public API for tests and the start

	public synchronized void reset() {
		store.reset();
		today = null;
		broken.clear();
		delays.clear();
		synchronized (asked) {
			asked.clear();
		}
	}

	/** the actions asked for since the last reset, in order (file names without ".yk") */
	public List<String> actions() {
		synchronized (asked) {
			return new ArrayList<>(asked);
		}
	}

	/** the module's views are gone until the next reset: its list answers noView */
	public void dropViews(String module) {
		store.module(module).remove("views");
	}

	/** the module's column is required (isRequired 2) or optional (1) until the next reset */
	public void setRequired(String module, String column, boolean required) throws JSONException {
		JSONArray columns = store.module(module).getJSONArray("columns");
		for (int i = 0; i < columns.length(); i++) {
			if (columns.getJSONObject(i).getString("columnName").equals(column)) {
				columns.getJSONObject(i).put("isRequired", required ? 2 : 1);
			}
		}
	}

	/** the last registration code sent to the phone, null if none */
	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	/** what update.xml serves; the app offers an update when version > its versionCode */
	public void setUpdateVersion(String version, String description) {
		store.setUpdate(version, description);
	}

	/** the action answers a server fault (HTTP 500) until the next reset */
	public void breakAction(String action) {
		broken.add(action);
	}

	/** the action answers only after millis, until the next reset (a slow server) */
	public void delay(String action, long millis) {
		delays.put(action, millis);
	}

	/** forgets every login session */
	public void dropSessions() {
		store.dropSessions();
	}

	/** the server's date from now on ("yyyy-MM-dd"; null: the machine's again), until the next reset */
	public void setToday(String date) {
		today = date == null ? null : LocalDate.parse(date);
	}

	LocalDate today() {
		return today != null ? today : LocalDate.now();
	}

	/** the account may no longer use the module (an administrator took it away), until the next reset */
	public void revoke(String loginName, String module) {
		synchronized (store) {
			JSONArray modules = store.account(loginName).optJSONArray("allowModulList");
			for (int i = modules.length() - 1; i >= 0; i--) {
				if (module.equals(modules.opt(i))) {
					modules.remove(i);
				}
			}
		}
	}

	public String baseUrl() {
		return baseUrl;
	}

	// ---- HTTP

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring(basePath.length());
			if (name.endsWith(".yk")) {
				name = name.substring(0, name.length() - 3);
			}
			synchronized (asked) {
				asked.add(name);
			}
			Thread.sleep(delays.getOrDefault(name, 0L));
			if (broken.contains(name)) {
				exchange.sendResponseHeaders(500, -1);
				return;
			}
			Reply reply = null;
			Handler handler = dispatch(name);
			if (handler != null) {
				Map<String, Upload> files = new HashMap<>();
				Request request = new Request(exchange.getRequestMethod(), name, params(exchange, files), files);
				reply = handler.handle(request);
			}
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			contentType(exchange.getResponseHeaders(), reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * Content-Type spelled as servers spell it. The JDK server writes every header name it is
	 * given as "Content-type", and the app looks a download's "Content-Type" up in the header map
	 * exactly (HttpClientUtil); the pom opens the header class for this.
	 */
	@SuppressWarnings("unchecked")
	private static void contentType(Headers headers, String type) {
		try {
			Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(headers)).put("Content-Type", new ArrayList<>(List.of(type)));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the handler of an action, or null (404) */
	Handler dispatch(String name) {
		return actions.get(name);
	}

	/** query-string parameters, then the body's form parameters over them; an upload's file parts go to files */
	private static Map<String, String> params(HttpExchange exchange, Map<String, Upload> files) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, params, files);
		} else {
			// The app sets no Content-Type for a POST: the body is a form whatever the header says.
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * multipart/form-data: each part is "--boundary" CRLF, its headers, CRLF CRLF, its content,
	 * CRLF; the last boundary ends with "--". A part with a file name is a file, else a form field.
	 */
	private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) {
			return;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return;
			}
			String name = null;
			String fileName = null;
			String contentType = null;
			for (String header : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = header.indexOf(':');
				String key = colon < 0 ? header.trim() : header.substring(0, colon).trim();
				String value = colon < 0 ? "" : header.substring(colon + 1).trim();
				if (key.equalsIgnoreCase("Content-Disposition")) {
					for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(value); m.find();) {
						if (m.group(1).equals("name")) {
							name = m.group(2);
						} else if (m.group(1).equals("filename")) {
							fileName = m.group(2);
						}
					}
				} else if (key.equalsIgnoreCase("Content-Type")) {
					contentType = value;
				}
			}
			// the content ends with the CRLF in front of the next boundary
			byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
			if (name != null && fileName != null) {
				files.put(name, new Upload(fileName, contentType, content));
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	// ---- update info and the update file (GET from the start screen and settings)

	private Reply updateInfo(Request request) {
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + escape(store.updateVersion())
				+ "</version><description>" + escape(store.updateDescription()) + "</description><apkurl>"
				+ escape(baseUrl + "weldera.apk") + "</apkurl></info>");
	}

	/** the file update.xml names: a made-up package of the offered version, some 20 KB to show progress */
	private Reply apk(Request request) {
		StringBuilder text = new StringBuilder();
		while (text.length() < 20000) {
			text.append("weldera update package, version ").append(store.updateVersion()).append('\n');
		}
		return new Reply(200, "application/vnd.android.package-archive", text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
