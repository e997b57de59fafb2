package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.SessionResponse;

public class SessionManager {
    /**
     * A single sentinel value means both "no previous session stored" and "no current session" in
     * getSessionId.
     */
    public static final long NO_PREVIOUS_SESSION_ID = -1;
    private static SessionResponse sessionResponse;

    private SessionManager() {
    }

    /**
     * Clear the session response when the session ends
     */
    public static void clearSession() {
        // Afterwards hasSession returns false and getSessionId returns -1.
        sessionResponse = null;
    }

    /**
     * Retrieves a new session response from the SDK Services.
     */
    public static void createSession() {
        AsyncTaskManager.getInstance().createSession();
    }

    /**
     * Ends the session with the SDK Services
     */
    public static void endSession() {
        // Async wait on save session complete
        final boolean asyncWait = true;
        AsyncTaskManager.getInstance().endSession(asyncWait);
    }

    public static long getPreviousSessionId() {
        return new SharedPreferenceManager().getPreviousSessionId();
    }

    public static long getSessionId() {
        // Returns -1 when no session response is held, so callers that skip hasSession send -1.
        return sessionResponse != null ? sessionResponse.getSessionId() : NO_PREVIOUS_SESSION_ID;
    }

    private static SessionResponse getSessionResponse() {
        return sessionResponse;
    }

    public static boolean hasPreviousSessionId() {
        return getPreviousSessionId() != NO_PREVIOUS_SESSION_ID;
    }

    public static boolean hasSession() {
        return sessionResponse != null;
    }

    public static void setSessionResponse(SessionResponse sessionResponse) {
        SessionManager.sessionResponse = sessionResponse;
    }
}
