package com.appsee;

class SessionStartedNotifier implements ListenerRegistrar {
    SessionStartedNotifier(SessionController sessionController) {
        callbacks = sessionController;
    }

    final SessionController callbacks;

    @Override
    public void register(AppseeListener listener) {
        AppseeSessionStartedInfo info = new AppseeSessionStartedInfo(SettingsManager.getInstance().getDeviceId(), SettingsManager.getInstance().isOffline());
        listener.onAppseeSessionStarted(info);
    }
}
