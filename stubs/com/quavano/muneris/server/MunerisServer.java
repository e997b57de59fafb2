package com.quavano.muneris.server;

import com.quavano.muneris.json.JSONArray;
import com.quavano.muneris.json.JSONObject;
import com.quavano.muneris.json.JSONTokener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Muneris web service that Manager.request posts its commands to
 * ({munerisURL}{namespace}/commands/). It runs in-process on 127.0.0.1 on a free port and
 * answers from what it holds: getEnvars returns its envars, checkAppVersion compares the
 * caller's header.app.ver with its latest version, readMessages returns its messages of the
 * requested types, and logEvents keeps the events it receives. Requests without the Basic
 * credentials "packageName:appKey" it was made with get 401.
 */
public class MunerisServer implements HttpHandler {

	private final String authorization;
	private HttpServer server;
	private JSONObject envars = new JSONObject();
	private String latestVersion;
	private boolean critical;
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<Object> events = new ArrayList<Object>();
	private final List<String> commands = new ArrayList<String>();

	public MunerisServer(String packageName, String appKey) {
		authorization = "Basic " + java.util.Base64.getEncoder().encodeToString((packageName + ":" + appKey).getBytes());
	}

	/**
	 * Starts the server and returns the URL to set as Manager.munerisURL.
	 */
	public String start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setEnvars(String json) {
		envars = new JSONObject(new JSONTokener(json));
	}

	public synchronized void setLatestVersion(String version, boolean critical) {
		this.latestVersion = version;
		this.critical = critical;
	}

	/**
	 * @param type "c" for a credit, "t" for a text
	 */
	public synchronized void addMessage(String id, String type, String subject, String bodyJson) {
		JSONObject msg = new JSONObject();
		msg.put("id", id);
		msg.put("ty", type);
		msg.put("subj", subject);
		msg.put("body", new JSONObject(new JSONTokener(bodyJson)));
		messages.add(msg);
	}

	/**
	 * The commands received so far, in order.
	 */
	public synchronized List<String> getCommands() {
		return new ArrayList<String>(commands);
	}

	/**
	 * The events received by logEvents so far.
	 */
	public synchronized List<Object> getEvents() {
		return new ArrayList<Object>(events);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			int status = HttpURLConnection.HTTP_OK;
			JSONObject params = new JSONObject();
			if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().matches("/api/[^/]+/commands/")) {
				status = HttpURLConnection.HTTP_NOT_FOUND;
			} else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = HttpURLConnection.HTTP_UNAUTHORIZED;
			} else {
				JSONObject request = new JSONObject(new JSONTokener(new String(read(exchange.getRequestBody()), "UTF-8")));
				status = answer(request, params);
			}
			JSONObject reply = new JSONObject();
			reply.put("params", params);
			byte[] body = (reply.toString() + "\n").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized int answer(JSONObject request, JSONObject params) {
		String method = request.optString("method");
		JSONObject in = (JSONObject) request.opt("params");
		commands.add(method);
		if (method.equals("getEnvars")) {
			params.put("envars", envars);
		} else if (method.equals("checkAppVersion")) {
			JSONObject app = (JSONObject) ((JSONObject) request.opt("header")).opt("app");
			if (latestVersion != null && compareVersions(latestVersion, app.optString("ver")) > 0) {
				params.put("ver", latestVersion);
				if (critical) {
					params.put("critical", Boolean.TRUE);
				}
			}
		} else if (method.equals("readMessages")) {
			JSONArray types = (JSONArray) in.opt("types");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject msg : messages) {
				for (int i = 0; i < types.length(); i++) {
					if (msg.opt("ty").equals(types.opt(i))) {
						found.add(msg);
					}
				}
			}
			params.put("messages", new JSONArray(found));
		} else if (method.equals("logEvents")) {
			JSONArray received = (JSONArray) in.opt("events");
			for (int i = 0; i < received.length(); i++) {
				events.add(received.opt(i));
			}
		} else {
			return HttpURLConnection.HTTP_BAD_REQUEST;
		}
		return HttpURLConnection.HTTP_OK;
	}

	/**
	 * Compares dotted version numbers part by part, e.g. "1.10" is newer than "1.9".
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].replaceAll("\\D", "0")) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
