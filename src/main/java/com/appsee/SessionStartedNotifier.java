package com.appsee;

class SessionStartedNotifier implements AppseeListenerCallback {
    SessionStartedNotifier(SessionController sessionController) {
        callbacks = sessionController;
    }

    final SessionController callbacks;

    @Override
    public void invoke(AppseeListener listener) {
        AppseeSessionStartedInfo info = new AppseeSessionStartedInfo(SettingsManager.getInstance().getCurrentSessionId(), SettingsManager.getInstance().isOffline());
        listener.onAppseeSessionStarted(info);
    }
}
