package com.appsee;

public class AppseeSessionStartingInfo {

    private boolean shouldStartSession = true;

    public AppseeSessionStartingInfo(boolean shouldStartSession) {
        this.shouldStartSession = shouldStartSession;
    }

    /**
     * Lets you decide if the current Session should start or not.
     *
     * @param shouldStartSession Set whether or not the current Session shall start.
     */
    public void setShouldStartSession(boolean shouldStartSession) {
        this.shouldStartSession = shouldStartSession;
    }

    /**
     * Gets the value you set that indicates whether the current Session should start or not.
     *
     * @return Whether the current session should start or not
     */
    public boolean shouldStartSession() {
        return shouldStartSession;
    }
}
