/*
 * Turns each server JSON answer into its response type through one shared Gson instance. Each
 * static method is a single fromJson call for one endpoint's response class, so callers pick the
 * method that matches the request they sent.
 */
package com.w3i.offerwall.manager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.w3i.offerwall.business.DeviceHistoryResponse;
import com.w3i.offerwall.business.GetDeviceBalance;
import com.w3i.offerwall.business.GetFeaturedOfferResponse;
import com.w3i.offerwall.business.GetQualifiedOffersResponse;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponse;
import com.w3i.offerwall.business.SaveOfferClickResponse;
import com.w3i.offerwall.business.SessionResponse;

/**
 * Reads the server's JSON answers, whose names are the fields' names capitalised
 * ("SessionId" fills sessionId). A malformed answer throws com.google.gson.JsonParseException.
 */
public class JsonParserFactory {
	/**
	 * UPPER_CAMEL_CASE maps a field such as receiptId to the JSON name ReceiptId. Gson fills
	 * private fields directly, which is why the response classes need no setters. Gson instances
	 * are thread-safe, so one static instance serves every caller.
	 */
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

	private JsonParserFactory() {
	}

	/**
	 * As with every method here, a null or empty string yields null rather than an object.
	 */
	public static GetDeviceBalance getAvailableDeviceBalance(String json) {
		return gson.fromJson(json, GetDeviceBalance.class);
	}

	/**
	 * SessionResponse.getSessionId dereferences the session, so check getSession for null first
	 * when the server created none.
	 */
	public static SessionResponse getCreateSessionResponse(String json) {
		return gson.fromJson(json, SessionResponse.class);
	}

	public static DeviceHistoryResponse getDeviceHistory(String json) {
		return gson.fromJson(json, DeviceHistoryResponse.class);
	}

	public static GetFeaturedOfferResponse getFeaturedOffer(String json) {
		return gson.fromJson(json, GetFeaturedOfferResponse.class);
	}

	public static GetQualifiedOffersResponse getQualifiedOffers(String json) {
		return gson.fromJson(json, GetQualifiedOffersResponse.class);
	}

	public static RedeemDeviceBalanceResponse getRedeemDeviceBalance(String json) {
		return gson.fromJson(json, RedeemDeviceBalanceResponse.class);
	}

	public static SaveOfferClickResponse getSaveOfferClick(String json) {
		return gson.fromJson(json, SaveOfferClickResponse.class);
	}
}
