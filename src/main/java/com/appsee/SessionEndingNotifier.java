package com.appsee;

/**
 * @hide
 */
class SessionEndingNotifier implements ListenerRegistrar {

    /**
     * @hide
     */
    final ActivityMonitor holder;

    /**
     * @hide
     */
    final AppseeSessionEndingInfo info;

    SessionEndingNotifier(
            final ActivityMonitor holder,
            final AppseeSessionEndingInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void register(final AppseeListener listener) {
        listener.onAppseeSessionEnding(this.info);
    }
}
