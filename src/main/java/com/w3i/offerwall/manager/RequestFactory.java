package com.w3i.offerwall.manager;

import environment.SystemParameters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.util.Log;

import org.json.JSONObject;

/**
 * Creates the JSONRequests
 *
 */
@Deprecated
public class RequestFactory {
    /**
     * These static fields are shared by every instance and overwritten on each call, so the last
     * caller's context and device win.
     */
    private static Context mContext = null;
    private static SharedPreferences settings = null;
    private static W3iPublisher w3iInstance = null;
    private static Device deviceData;

    /**
     * Stores the context and loads the device data
     *
     * @param mContext The activity context
     */
    public RequestFactory(Activity mContext) {
        RequestFactory.mContext = mContext;
        deviceData = DeviceManager.getDeviceInstance(mContext);
    }

    /**
     * This gets the available device balance via the getAvailableDeviceBalance request. The
     * previous GetDeviceBalance.balanceDateTime is needed to ensure that only new currency
     * redemptions are displayed.
     *
     * @param appContext The application context
     * @return The JSON request as a string
     */
    public static String getAvailableDeviceBalance(String previousBalanceDateTime, Context appContext) {
        mContext = appContext;
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        try {
            // SessionId
            if (SessionManager.hasSession()) {
                // Unlike PublisherJsonRequestManager, SessionId is left out when no session is
                // held, giving "Session": {} instead of -1.
                jsonSession.put("SessionId", SessionManager.getSessionId());
            }

            jsonRequest.put("Session", jsonSession);
            // An empty string leaves the key out. A null value throws inside the try, so the
            // request then holds only the Session object.
            if (!previousBalanceDateTime.equals("")) {
                jsonRequest.put("PreviousBalanceDateTime", previousBalanceDateTime);
            }
        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getAvailableDeviceBalance: " + e);
            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the getFeatureOffer JSON request
     *
     * @param context The application context
     * @return The JSON request as a string
     */
    public static String getFeaturedOfferBody(Context context) {
        mContext = context;
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();

        try {

            // SessionId
            if (SessionManager.hasSession()) {
                jsonSession.put("SessionId", SessionManager.getSessionId());
            }

            jsonRequest.put("Session", jsonSession);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getFeatureOfferBody: " + e);
            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the getOfferHistory JSON request
     *
     * @param context The application context
     * @param historyDownloadParams The history download params
     * @return The JSON request as a string
     */
    public static String getHistoryBody(Context context, HistoryDownloadParams historyDownloadParams) {
        mContext = context;
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();

        try {

            // SessionId
            if (SessionManager.hasSession()) {
                // Same rule as above: without a session, the Session object is sent empty.
                jsonSession.put("SessionId", SessionManager.getSessionId());
            }
            jsonRequest.put("Session", jsonSession);
            jsonRequest.put("OfferIndexStart", historyDownloadParams.getStart());
            jsonRequest.put("OfferIndexStop", historyDownloadParams.getStop());
            jsonRequest.put("SortColumn", historyDownloadParams.getSortColumn());
            jsonRequest.put("SortDirection", historyDownloadParams.getSortOrder());

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getHistoryBody: " + e);
            SystemParameters.handleException(e);
        }
        Log.d(jsonRequest.toString());
        return jsonRequest.toString();
    }

    /**
     * Creates the redeemBalance JSON request
     *
     * @param context The application context
     * @return The JSON request as a string
     */
    public static String getRedeemBalance(String balanceDateTime, Context context) {
        mContext = context;
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();
        try {

            // SessionId
            if (SessionManager.hasSession()) {
                jsonSession.put("SessionId", SessionManager.getSessionId());
            }
            jsonRequest.put("Session", jsonSession);
            // With org.json, a null balanceDateTime leaves the key out rather than sending null.
            jsonRequest.put("BalanceDateTime", balanceDateTime);

        } catch (Exception e) {
            Log.e("Exception caught in Requestfactory in getRedeemBalance: " + e);
            SystemParameters.handleException(e);
        }
        return jsonRequest.toString();
    }

    /**
     * Creates the saveOfferClick JSON request
     *
     * @param context The application context
     * @return The JSON request as a string
     */
    public static String getSaveOfferClick(long offerId, String publisherCurrencyId, Context context) {

        mContext = context;
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSession = new JSONObject();

        try {

            // SessionId
            if (SessionManager.hasSession()) {
                // Same rule as above: without a session, the Session object is sent empty.
                jsonSession.put("SessionId", SessionManager.getSessionId());
            }
            jsonRequest.put("Session", jsonSession);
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
     * Creates the session JSON request
     *
     * @param context The application context
     * @return The JSON request as a string
     */
    public static String getSessionBody(Context context) {

        mContext = context;

        // The request below takes its device from PublisherSharedDataManager's context, not from
        // the context passed here. This only refreshes the static deviceData.
        deviceData = DeviceManager.getDeviceInstance(mContext);

        int appId = PublisherSharedDataManager.getAppId();
        String publisherUserId = PublisherSharedDataManager.getPublisherUserId();

        // Delegates so the deprecated path produces the same create session request as
        // PublisherJsonRequestManager.
        return new PublisherJsonRequestManager().getCreateSessionRequest(appId, publisherUserId);
    }

}
