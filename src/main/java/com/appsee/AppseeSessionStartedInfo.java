package com.appsee;

/**
 * <p>Instances of this class are provided to the {@link AppseeListener#onAppseeSessionStarted(AppseeSessionStartedInfo)} listener method.</p>
 *
 */
public class AppseeSessionStartedInfo {

    private String sessionId;
    private boolean videoRecorded;

    public AppseeSessionStartedInfo(String sessionId, boolean videoRecorded) {
        this.sessionId = sessionId;
        this.videoRecorded = videoRecorded;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isVideoRecorded() {
        return videoRecorded;
    }
}
