/*
 * Callback that hands its one stored screen-detection info object to whichever listener invoke
 * receives.
 */
package com.appsee;

class ScreenDetectedNotifier implements AppseeListenerCallback {
    final ScreenTracker tracker;
    final AppseeScreenDetectedInfo info;

    ScreenDetectedNotifier(ScreenTracker tracker, AppseeScreenDetectedInfo info) {
        this.tracker = tracker;
        this.info = info;
    }

    @Override
    public void invoke(AppseeListener listener) {
        listener.onAppseeScreenDetected(info);
    }
}
