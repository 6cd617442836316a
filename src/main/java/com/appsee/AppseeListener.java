package com.appsee;

/**
 * Interface that provides callback functions for notifications of Appsee events.
 */
public interface AppseeListener {
    /**
     * Callback function that is called before an Appsee session starts.
     *
     * startInfo - Information about the upcoming session.
     */
    void onAppseeSessionStarting(AppseeSessionStartingInfo startInfo);

    /**
     * Callback function that is called when an Appsee session has started.
     *
     * startInfo - Information about the session that started.
     */
    void onAppseeSessionStarted(AppseeSessionStartedInfo startInfo);

    /**
     * Callback function that is called before an Appsee session ends.
     *
     * endInfo - Information about the session that is ending.
     */
    void onAppseeSessionEnding(AppseeSessionEndingInfo endInfo);

    /**
     * Callback function that is called after an Appsee session ends.
     *
     * endInfo - Information about the session that ended.
     */
    void onAppseeSessionEnded(AppseeSessionEndedInfo endInfo);

    /**
     * Callback function that is called when a screen is detected by Appsee.
     *
     * screenInfo - Information about the screen detected.
     */
    void onAppseeScreenDetected(AppseeScreenDetectedInfo screenInfo);
}
