/*
 * Tells a listener that a session started, using SettingsManager's current session id and passing
 * its offline flag as the videoRecorded value.
 */
package com.appsee;

class SessionStartedNotifier implements AppseeListenerCallback {
    SessionStartedNotifier(SessionController sessionController) {
        owner = sessionController;
    }

    final SessionController owner;

    @Override
    public void invoke(AppseeListener listener) {
        AppseeSessionStartedInfo info = new AppseeSessionStartedInfo(SettingsManager.getInstance().getCurrentSessionId(), SettingsManager.getInstance().isOffline());
        listener.onAppseeSessionStarted(info);
    }
}
