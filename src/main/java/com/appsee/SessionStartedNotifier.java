package com.appsee;

class SessionStartedNotifier implements ListenerRegistrar {
    SessionStartedNotifier(SessionController sessionController) {
        callbacks = sessionController;
    }

    final SessionController callbacks;

    @Override
    public void register(AppseeListener listener) {
        AppseeSessionStartedInfo info = new AppseeSessionStartedInfo(SessionManager.getInstance().getDeviceId(), SessionManager.getInstance().isOffline());
        listener.onAppseeSessionStarted(info);
    }
}
