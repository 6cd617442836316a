package com.appsee;

public class AppseeSessionEndedInfo {

    private String sessionId;

    public AppseeSessionEndedInfo(String sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * Gets information about the current Session
     *
     * @return sessionId of the Session that has ended
     */
    public String getSessionId() {
        return sessionId;
    }
}
