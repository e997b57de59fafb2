package com.w3i.offerwall.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the W3i publisher API server (sessions on MobileTrackingApiRestV1.svc; offers,
 * balances, clicks and history on AfppApiRestV1.svc), which cannot be had here. It runs on
 * 127.0.0.1 and holds the publisher's currencies, a list of offers, and per publisher user id (as
 * the session names it) a balance per currency and the history of clicks. It opens and closes
 * sessions, pages and sorts its offers, records clicks, reads and redeems balances (telling the
 * user what was redeemed in a message), and serves the offers' icons, their videos' redirects (and
 * a redirect cycle between /Cycle/a and /Cycle/b) and the action URL that completes a video offer
 * and credits its reward. Requests without an open session are refused with 403. The offer wall reaches it when the system property
 * w3i.offerwallUrl is set to {@link #getUrl()}.
 */
public class OfferwallServer {

	/** An offer the server holds. */
	public static class Offer {
		public final long id;
		public final String name;
		public final int reward;
		/** Shown on the description screen; null means a click opens the offer at once. */
		public String instructions;
		/** A video offer plays its video; the reward is credited when it has been watched. */
		public boolean video;

		Offer(long id, String name, int reward) {
			this.id = id;
			this.name = name;
			this.reward = reward;
		}
	}

	private static class Click {
		final long id;
		final String user;
		final Offer offer;
		final String currencyId;
		final Date time = new Date();

		Click(long id, String user, Offer offer, String currencyId) {
			this.id = id;
			this.user = user;
			this.offer = offer;
			this.currencyId = currencyId;
		}
	}

	private static final String SESSIONS = "/PublicServices/MobileTrackingApiRestV1.svc";
	private static final String API = "/PublicServices/AfppApiRestV1.svc";

	private final HttpServer server;
	private final String[] currencies;
	private final List<Offer> offers = new ArrayList<Offer>();
	/** Open session id to publisher user id. */
	private final Map<Long, String> sessions = new ConcurrentHashMap<Long, String>();
	private final Map<String, Map<String, Integer>> balances = new HashMap<String, Map<String, Integer>>();
	/** Balances read by Balance/Available/Get, by user and BalanceDateTime, until redeemed. */
	private final Map<String, Map<String, Integer>> balancesRead = new HashMap<String, Map<String, Integer>>();
	private final List<Click> clicks = new ArrayList<Click>();
	private long nextId = 1000;

	/** Starts the server; the publisher's currencies get the ids "1", "2"... in the order given. */
	public OfferwallServer(String... currencyNames) throws IOException {
		currencies = currencyNames;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** The base URL of the API, the value for w3i.offerwallUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Offer addOffer(String name, int reward) {
		Offer offer = new Offer(nextId++, name, reward);
		offers.add(offer);
		return offer;
	}

	/** The ids of the sessions open now. */
	public Set<Long> getOpenSessions() {
		return sessions.keySet();
	}

	public synchronized void credit(String user, String currencyId, int amount) {
		account(user).merge(currencyId, amount, Integer::sum);
	}

	public synchronized int getBalance(String user, String currencyId) {
		return account(user).getOrDefault(currencyId, 0);
	}

	private Map<String, Integer> account(String user) {
		return balances.computeIfAbsent(user, u -> new HashMap<String, Integer>());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/Icon/")) {
			send(exchange, HttpURLConnection.HTTP_OK, "image/png", icon());
			return;
		}
		if (path.startsWith("/Video/")) {
			// The video URL redirects once to the file, as a content network would.
			if (!path.endsWith(".mp4")) {
				exchange.getResponseHeaders().set("Location", getUrl() + path + ".mp4");
				send(exchange, HttpURLConnection.HTTP_MOVED_TEMP, "video/mp4", null);
			} else {
				send(exchange, HttpURLConnection.HTTP_OK, "video/mp4", null);
			}
			return;
		}
		if (path.startsWith("/Cycle/")) {
			// Two addresses that redirect to each other, as a misconfigured network would.
			exchange.getResponseHeaders().set("Location", getUrl() + (path.equals("/Cycle/a") ? "/Cycle/b" : "/Cycle/a"));
			send(exchange, HttpURLConnection.HTTP_MOVED_TEMP, "text/plain", null);
			return;
		}
		if (path.startsWith("/Action/")) {
			Click click = findClick(Long.parseLong(path.substring("/Action/".length())));
			if (click == null) {
				send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", null);
			} else {
				credit(click.user, click.currencyId, click.offer.reward);
				send(exchange, HttpURLConnection.HTTP_OK, "text/plain", null);
			}
			return;
		}
		JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject response = new JsonObject();
		if (path.equals(SESSIONS + "/Session/Get")) {
			long id = nextId++;
			sessions.put(id, request.has("PublisherUserId") ? request.get("PublisherUserId").getAsString() : "");
			JsonObject session = new JsonObject();
			session.addProperty("SessionId", id);
			response.add("Session", session);
		} else if (path.equals(SESSIONS + "/Session/End/Put")) {
			if (request.has("SID")) {
				sessions.remove(request.get("SID").getAsLong());
			}
		} else {
			String user = sessions.get(request.getAsJsonObject("Session").get("SessionId").getAsLong());
			if (user == null) {
				send(exchange, HttpURLConnection.HTTP_FORBIDDEN, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals(API + "/Offer/Qualified/Get")) {
				JsonObject inputs = request.getAsJsonObject("GetQualifiedOffersInputs");
				List<Offer> sorted = sortedOffers(inputs.get("SortColumn").getAsInt());
				JsonArray page = new JsonArray();
				for (Offer offer : page(sorted, inputs)) {
					page.add(toJson(offer));
				}
				response.add("Offers", page);
				response.addProperty("TotalOfferCount", String.valueOf(sorted.size()));
			} else if (path.equals(API + "/Offer/Featured/Get")) {
				if (!offers.isEmpty()) {
					Offer offer = offers.get(0);
					response.add("OfferFull", toJson(offer));
					response.addProperty("MessageBoxTitle", offer.name);
					response.addProperty("MessageBoxDescription", "Earn " + offer.reward + " for this offer.");
				}
			} else if (path.equals(API + "/Device/Offer/Click/Put")) {
				Offer offer = findOffer(request.get("OfferId").getAsLong());
				Click click = new Click(nextId++, user, offer, request.get("PublisherCurrencyId").getAsString());
				clicks.add(click);
				if (offer.video) {
					response.addProperty("VideoUrl", getUrl() + "/Video/" + offer.id);
					response.addProperty("RedirectURL", getUrl() + "/Action/" + click.id);
				} else {
					response.addProperty("RedirectURL", "market://details?id=com.example.offer" + offer.id);
				}
			} else if (path.equals(API + "/Device/Offer/History/Get")) {
				List<Click> history = new ArrayList<Click>();
				for (Click click : clicks) {
					if (click.user.equals(user)) {
						history.add(click);
					}
				}
				if (request.get("SortDirection").getAsInt() == 1) {
					Collections.reverse(history);
				}
				JsonArray page = new JsonArray();
				for (Click click : page(history, request)) {
					JsonObject entry = new JsonObject();
					entry.addProperty("DisplayName", click.offer.name);
					entry.addProperty("ClickDateTime", click.time.toString());
					page.add(entry);
				}
				response.add("OfferHistories", page);
				response.addProperty("TotalOfferCount", history.size());
			} else if (path.equals(API + "/Device/Balance/Available/Get")) {
				String dateTime = request.get("BalanceDateTime").getAsString();
				Map<String, Integer> read = new HashMap<String, Integer>(account(user));
				balancesRead.put(user + "\n" + dateTime, read);
				JsonArray list = new JsonArray();
				for (Map.Entry<String, Integer> balance : read.entrySet()) {
					JsonObject entry = new JsonObject();
					entry.addProperty("PublisherCurrencyId", balance.getKey());
					entry.addProperty("Amount", String.valueOf(balance.getValue()));
					list.add(entry);
				}
				response.add("Balances", list);
				response.addProperty("BalanceDateTime", dateTime);
			} else if (path.equals(API + "/Device/Balance/Redeem/Put")) {
				// Redeems what was read at that time; credits that came in since stay.
				Map<String, Integer> read = balancesRead.remove(user + "\n" + request.get("BalanceDateTime").getAsString());
				if (read == null) {
					send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonArray messages = new JsonArray();
				for (Map.Entry<String, Integer> balance : read.entrySet()) {
					credit(user, balance.getKey(), -balance.getValue());
					JsonObject message = new JsonObject();
					message.addProperty("DisplayName", "Rewards");
					message.addProperty("DisplayText", "You received " + balance.getValue() + " " + currencies[Integer.parseInt(balance.getKey()) - 1] + ".");
					messages.add(message);
				}
				response.addProperty("ReceiptId", String.valueOf(nextId++));
				response.add("Messages", messages);
			} else {
				send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		if (!response.has("Messages")) {
			response.add("Messages", new JsonArray());
		}
		response.add("Violations", new JsonArray());
		send(exchange, HttpURLConnection.HTTP_OK, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** SortColumn 1 is the highest reward first, 2 by name, anything else the order held. */
	private List<Offer> sortedOffers(int sortColumn) {
		List<Offer> sorted = new ArrayList<Offer>(offers);
		if (sortColumn == 1) {
			sorted.sort(Comparator.comparingInt((Offer offer) -> offer.reward).reversed());
		} else if (sortColumn == 2) {
			sorted.sort(Comparator.comparing((Offer offer) -> offer.name));
		}
		return sorted;
	}

	/** Items from OfferIndexStart (from 0) up to, not including, OfferIndexStop. */
	private static <T> List<T> page(List<T> items, JsonObject inputs) {
		int start = Math.min(inputs.get("OfferIndexStart").getAsInt(), items.size());
		int stop = Math.min(inputs.get("OfferIndexStop").getAsInt(), items.size());
		return items.subList(start, Math.max(start, stop));
	}

	private JsonObject toJson(Offer offer) {
		JsonObject json = new JsonObject();
		json.addProperty("Id", offer.id);
		json.addProperty("DisplayName", offer.name);
		json.addProperty("ShortConversionActionMessage", "Earn " + offer.reward);
		json.addProperty("FullConversionActionMessage", offer.instructions);
		json.addProperty("SmallIconUrl", getUrl() + "/Icon/" + offer.id + ".png");
		JsonArray currencyList = new JsonArray();
		for (int i = 0; i < currencies.length; i++) {
			JsonObject currency = new JsonObject();
			currency.addProperty("Id", String.valueOf(i + 1));
			currency.addProperty("DisplayName", currencies[i]);
			currencyList.add(currency);
		}
		json.add("PublisherCurrencies", currencyList);
		return json;
	}

	private Offer findOffer(long id) {
		for (Offer offer : offers) {
			if (offer.id == id) {
				return offer;
			}
		}
		throw new IllegalArgumentException("no offer " + id);
	}

	private Click findClick(long id) {
		for (Click click : clicks) {
			if (click.id == id) {
				return click;
			}
		}
		return null;
	}

	/** The offers' icon: the SDK's own icon image. */
	private static byte[] icon() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = OfferwallServer.class.getResourceAsStream("/com/w3i/offerwall/images/w3i_icon.png")) {
			in.transferTo(bytes);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean empty = body == null || exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, empty ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!empty) {
				out.write(body);
			}
		}
	}
}
