package com.appsee;

public class AppseeSessionEndingInfo {

    private String sessionId = null;

    private boolean shouldEndSession = true;

    public AppseeSessionEndingInfo(String sessionId, boolean shouldEndSession) {
        this.sessionId = sessionId;
        setShouldEndSession(shouldEndSession);
    }

    /**
     * Gets information about the current Session
     *
     * @return sessionId of the Session to end
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Lets you decide if the current Session should be ended or not.
     *
     * @param shouldEndSession Set whether or not the current Session shall end.
     */
    public void setShouldEndSession(boolean shouldEndSession) {
        this.shouldEndSession = shouldEndSession;
    }

    /**
     * Gets the value you set that indicates whether the current Session should end or not.
     *
     * @return Whether the current session should end or not
     */
    public boolean shouldEndSession() {
        return shouldEndSession;
    }
}
