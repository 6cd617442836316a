package com.appsee;

class ScreenDetectedNotifier implements AppseeListenerCallback {
    final ScreenTracker detector;
    final AppseeScreenDetectedInfo info;

    ScreenDetectedNotifier(ScreenTracker screenDetector, AppseeScreenDetectedInfo info) {
        this.detector = screenDetector;
        this.info = info;
    }

    @Override
    public void invoke(AppseeListener listener) {
        listener.onAppseeScreenDetected(info);
    }
}
