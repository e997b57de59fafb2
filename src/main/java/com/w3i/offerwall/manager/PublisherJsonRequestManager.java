package com.w3i.offerwall.manager;

import environment.SystemParameters;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.JsonRequestManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwall.Version;
import com.w3i.offerwall.business.GetDeviceBalance;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.util.Log;

import java.util.Date;

import org.json.JSONObject;

/**
 * Creates a Publisher JSON request from stored data
 *
 */
public class PublisherJsonRequestManager extends JsonRequestManager {
    /**
     * JSON key names shared by the balance and redemption requests; the server matches them
     * exactly, so they must not be renamed.
     */
    private final static String PREVIOUS_BALANCE_DATE_TIME = "PreviousBalanceDateTime";
    private final static String BALANCE_DATE_TIME = "BalanceDateTime";
    private final static String SESSION = "Session";
    private final static String SESSION_ID = "SessionId";

    public PublisherJsonRequestManager() {
        // The device comes from the shared publisher context, so
        // PublisherSharedDataManager.setContext must have run before this constructor, or a null
        // context is passed on.
        super(DeviceManager.getDeviceInstance(PublisherSharedDataManager.getContext()));
    }

    /**
     * This request uses the stored session Id and previous balance date time (if one exists).
     *
     * @return Request json as a string
     */
    public static String getAvailableDeviceBalanceRequest() {
        // With no active session, SessionManager.getSessionId returns NO_PREVIOUS_SESSION_ID, so
        // the request goes out with "SessionId": -1 rather than without the key.
        return getAvailableDeviceBalanceRequest(SessionManager.getSessionId());
    }

    /**
     * This request uses a custom session Id and the stored previous balance date time (if one
     * exists).
     *
     * @param sessionId Session Id
     * @return Request json as a string
     */
    public static String getAvailableDeviceBalanceRequest(long sessionId) {
        // This is read before the JSON is built. A null result means no balance date is stored,
        // and PreviousBalanceDateTime is then left out.
        String previousBalanceDateTime = new CurrencyRedemptionManager().getBalanceDateTime();

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        try {

            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);

            // The current time is sent in Date.toString form, in the device's default time zone
            // and not UTC, unlike PreviousSessionEndTimeUtc in the session request.
            jsonRequest.put(BALANCE_DATE_TIME, new Date().toString());
            if (previousBalanceDateTime != null) {
                jsonRequest.put(PREVIOUS_BALANCE_DATE_TIME, previousBalanceDateTime);
            }

        } catch (Exception e) {
            // Failures are logged and reported, not thrown. Whatever was put before the failure is
            // still returned, so callers never get null.
            Log.e("Exception caught in getAvailableDeviceBalanceRequest: " + e);

            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * This request uses the stored session Id.
     *
     * @return Request json as a string
     */
    public static String getFeaturedOfferRequest() {
        return getFeaturedOfferRequest(SessionManager.getSessionId());
    }

    /**
     * This request uses a custom session Id
     *
     * @param sessionId Session Id
     * @return Request json as a string
     */
    public static String getFeaturedOfferRequest(long sessionId) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();

        try {

            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getFeatureOfferBody: " + e);

            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * This request uses the stored session Id.
     *
     * @param historyDownloadParams History download params
     * @return Request json as a string
     */
    public static String getHistoryBody(HistoryDownloadParams historyDownloadParams) {
        return getHistoryBody(historyDownloadParams, SessionManager.getSessionId());
    }

    /**
     * This request uses a custom session Id.
     *
     * @param historyDownloadParams History download params
     * @param sessionId             Session Id
     * @return Request json as a string
     */
    public static String getHistoryBody(HistoryDownloadParams historyDownloadParams, long sessionId) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        try {

            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);
            // History paging and sort keys sit at the top level of the request, unlike the
            // qualified offers request, which nests them.
            jsonRequest.put("OfferIndexStart", historyDownloadParams.getStart());
            jsonRequest.put("OfferIndexStop", historyDownloadParams.getStop());
            jsonRequest.put("SortColumn", historyDownloadParams.getSortColumn());
            // SortDirection carries the params' sort order as given.
            jsonRequest.put("SortDirection", historyDownloadParams.getSortOrder());

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getHistoryBody: " + e);

            SystemParameters.handleException(e);
        }
        Log.d("GetDeviceHistory request: " + jsonRequest.toString());
        return jsonRequest.toString();
    }

    /**
     * Creates the qualified offers request with a custom session id
     *
     * @param start     The start index
     * @param stop      The stop index
     * @param sortOrder The sort order
     * @param sessionId Session id
     * @return The request json as a string
     */
    public static String getQualifiedOffersRequest(int start, int stop, SortOrder sortOrder, long sessionId) {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        JSONObject jsonOfferInputs = new JSONObject();

        try {
            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);
            // Paging and sort fields go into a nested GetQualifiedOffersInputs object. A null
            // sortOrder throws here, so the request keeps only the Session object.
            jsonOfferInputs.put("OfferIndexStart", start);
            jsonOfferInputs.put("OfferIndexStop", stop);
            jsonOfferInputs.put("SortColumn", sortOrder.getSortOrderValue());
            // SortDirection is always sent as 0; only the column selected by sortOrder varies.
            jsonOfferInputs.put("SortDirection", 0);
            jsonRequest.put("GetQualifiedOffersInputs", jsonOfferInputs);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getOfferBody: " + e);
            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the qualified offers request with the stored session id
     *
     * @param offerDownloadParams The offer download params
     * @return The request json as a string
     */
    public static String getQualifiedOffersRequest(OfferDownloadParams offerDownloadParams) {
        return getQualifiedOffersRequest(offerDownloadParams, SessionManager.getSessionId());
    }

    /**
     * Creates the qualified offers request with a custom session id
     *
     * @param offerDownloadParams The offer download params
     * @param sessionId           Session id
     * @return The request json as a string
     */
    public static String getQualifiedOffersRequest(OfferDownloadParams offerDownloadParams, long sessionId) {
        // The params' sort direction is passed as the SortOrder and ends up in SortColumn.
        return getQualifiedOffersRequest(offerDownloadParams.getStart(), offerDownloadParams.getStop(), offerDownloadParams.getSortDirection(), sessionId);
    }

    /**
     * Creates the save offer click with the stored session id
     *
     * @return The request json as a string
     */
    public static String getSaveOfferClickRequest() {
        return getSaveOfferClickRequest(SessionManager.getSessionId());
    }

    /**
     * Creates the save offer click with a custom session id
     *
     * @param sessionId Session id
     * @return The request json as a string
     */
    public static String getSaveOfferClickRequest(long sessionId) {

        // Get offerId for selected offer
        long offerId = OfferManager.getInstance().getSelectedOffer().getId();

        // These lookups run outside the try block. A missing selected offer, or a null default
        // currency when none is selected, throws to the caller instead of being logged.
        PublisherCurrency publisherCurrency = SelectedCurrencyManager.getInstance().getSelectedCurrency();
        if (publisherCurrency == null) {
            publisherCurrency = SelectedCurrencyManager.getInstance().getDefaultCurrency();
        }
        String publisherCurrencyId = publisherCurrency.getId();

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();

        try {

            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);
            jsonRequest.put("OfferId", offerId);
            jsonRequest.put("PublisherCurrencyId", publisherCurrencyId);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getSaveOfferClick: " + e);

            SystemParameters.handleException(e);
        }

        Log.d("SaveOfferClick: " + jsonRequest.toString());
        return jsonRequest.toString();
    }

    /**
     * Creates the create session request with the stored publisher app id and publisher user id
     *
     * @return The request json as a string
     */
    public String getCreateSessionRequest() {
        // The stored app id is an int and is widened to long here.
        return getCreateSessionRequest(PublisherSharedDataManager.getAppId(), PublisherSharedDataManager.getPublisherUserId());
    }

    /**
     * Creates the create session request with custom publisher app id and publisher user id
     *
     * @param publisherAppId    Publisher app id
     * @param publisherUserId   Publisher user id
     *
     * @return The request json as a string
     */
    public String getCreateSessionRequest(long publisherAppId, String publisherUserId) {
        JSONObject jsonRequest = new JSONObject();
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager();
        NetworkConnectionManager networkConnectionManager = NetworkConnectionManager.getInstance(PublisherSharedDataManager.getContext());

        try {

            Device device = getDevice();

            // Getting device specific data
            jsonRequest.put("UDIDs", generateUdidJsonCollection());
            // Device fields come from the Device given to the superclass constructor, which was
            // taken from the shared context.
            jsonRequest.put("DeviceGenerationInfo", device.getDeviceName());
            jsonRequest.put("OSVersion", device.getOsVersion());
            jsonRequest.put("IsOnCellular", networkConnectionManager.isOnCellular());
            jsonRequest.put("IsHacked", device.isHacked());
            jsonRequest.put("IsUsingSdk", device.isUsingSdk());

            // Getting application specific data for publishers
            jsonRequest.put("PublisherSDKVersion", Version.getSdkVersion());
            jsonRequest.put("AppId", publisherAppId);
            jsonRequest.put("PublisherUserId", publisherUserId);

            // If there was a previous session Id, include it in the request
            if (SessionManager.hasPreviousSessionId()) {
                // Sent only when the stored previous id is not NO_PREVIOUS_SESSION_ID (-1).
                jsonRequest.put("PreviousSessionId", SessionManager.getPreviousSessionId());
            }

            // If there was a previous session end time, include it (in UTC) in the request
            if (sharedPreferenceManager.hasPreviousSessionEndTime()) {
                // Sent only when an end time was stored; otherwise the server sees no end time at
                // all.
                jsonRequest.put("PreviousSessionEndTimeUtc", sharedPreferenceManager.getPreviousSessionEndTime());
            }

        } catch (Exception e) {
            // On failure, the fields put before the exception are still returned.
            Log.e("Exception caught in Requestfactory in getSessionBody: " + e);

            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the end session request with the stored session id
     *
     * @return The request json as a string
     */
    public String getEndSessionRequest() {
        return getEndSessionRequest(SessionManager.getSessionId());
    }

    /**
     * Creates the end session request with a custom session id
     *
     * @param sessionId Session id
     * @return The request json as a string
     */
    public String getEndSessionRequest(long sessionId) {
        JSONObject jsonRequest = new JSONObject();

        try {
            // SessionId
            if (SessionManager.hasSession()) {
                // The check looks at the stored session, not at sessionId. When no session is
                // held, the request is "{}" even if a custom id was passed.
                jsonRequest.put("SID", sessionId);
            } else {

                Log.e("No session ID, invalid request.");

            }
        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getAvailableDeviceBalance: " + e);
            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the redeem currency request with the stored session id
     *
     * @return The request json as a string
     */
    public String getRedeemCurrencyRequest() {
        return getRedeemCurrencyRequest(SessionManager.getSessionId());
    }

    /**
     * Creates the redeem currency request with a custom session id
     *
     * @param sessionId Session id
     * @return The request json as a string
     */
    public String getRedeemCurrencyRequest(long sessionId) {
        // A null balance makes the request use the balance date already held by
        // CurrencyRedemptionManager.
        return getRedeemCurrencyRequest(null, sessionId);
    }

    /**
     * Creates the redeem currency request with a custom GetDeviceBalance object and the stored
     * session id
     *
     * @return The request json as a string
     */
    public String getRedeemCurrencyRequest(GetDeviceBalance getDeviceBalance) {
        return getRedeemCurrencyRequest(getDeviceBalance, SessionManager.getSessionId());
    }

    /**
     * Creates the redeem currency request with a custom GetDeviceBalance object and session id
     *
     * @return The request json as a string
     */
    public String getRedeemCurrencyRequest(GetDeviceBalance getDeviceBalance, long sessionId) {
        CurrencyRedemptionManager currencyRedemptionManager = new CurrencyRedemptionManager();
        // The balance has to be set before getBalanceDateTime is read below, so that a passed-in
        // balance supplies the date.
        if (getDeviceBalance != null) {
            currencyRedemptionManager.setDeviceBalance(getDeviceBalance);
        }

        String previousBalanceDateTime = currencyRedemptionManager.getBalanceDateTime();

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        try {

            jsonSession.put(SESSION_ID, sessionId);
            jsonRequest.put(SESSION, jsonSession);
            // Unlike the available balance request, this sends the stored balance date, not the
            // current time. With org.json, a null value leaves the key out.
            jsonRequest.put(BALANCE_DATE_TIME, previousBalanceDateTime);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getRedeemBalance: " + e);

            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }
}
