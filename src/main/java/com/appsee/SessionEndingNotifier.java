package com.appsee;

/**
 * @hide
 */
class SessionEndingNotifier implements AppseeListenerCallback {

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
    public void invoke(final AppseeListener listener) {
        listener.onAppseeSessionEnding(this.info);
    }
}
