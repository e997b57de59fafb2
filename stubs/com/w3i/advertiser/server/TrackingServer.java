package com.w3i.advertiser.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the W3i mobile tracking server (MobileTrackingApiRestV1.svc), which cannot be had
 * here. It runs on 127.0.0.1, takes AppWasRun/Put and ActionTaken/Put, keeps each report, and
 * answers SUCCESS for a report that carries UDIDs and a known app or action id, FAILURE otherwise,
 * gzip-compressed when the request accepts gzip.
 * The advertiser reaches it when the system property w3i.trackingUrl is set to {@link #getUrl()}.
 */
public class TrackingServer {

	/** One report as received: the operation (AppWasRun or ActionTaken) and the JSON body. */
	public static class Report {
		public final String operation;
		public final JsonObject body;

		Report(String operation, JsonObject body) {
			this.operation = operation;
			this.body = body;
		}
	}

	private static final String PATH = "/PublicServices/MobileTrackingApiRestV1.svc";

	private final HttpServer server;
	private final List<Report> reports = new CopyOnWriteArrayList<Report>();

	/** Starts the server; it knows the given application ids and action ids. */
	public TrackingServer(Collection<Integer> appIds, Collection<Integer> actionIds) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH + "/AppWasRun/Put", exchange -> answer(exchange, "AppWasRun", "AppId", appIds));
		server.createContext(PATH + "/ActionTaken/Put", exchange -> answer(exchange, "ActionTaken", "ActionId", actionIds));
		server.start();
	}

	/** The base URL of the tracking service, the value for w3i.trackingUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public List<Report> getReports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange, String operation, String idKey, Collection<Integer> knownIds) throws IOException {
		boolean success = false;
		try {
			JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			reports.add(new Report(operation, body));
			JsonElement id = body.get(idKey);
			success = body.has("UDIDs") && body.getAsJsonArray("UDIDs").size() > 0
					&& id != null && knownIds.contains(id.getAsInt());
		} catch (RuntimeException e) {
			// A body that is not the expected JSON is a failed report.
		}
		byte[] response = ("{\"Status\":\"" + (success ? "SUCCESS" : "FAILURE") + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// It honours a request that accepts gzip and compresses the answer.
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
			ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
				out.write(response);
			}
			response = gzipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(success ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}
}
