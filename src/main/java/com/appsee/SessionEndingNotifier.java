/*
 * Callback object carrying a session-ending info value, which it hands to each AppseeListener
 * passed to invoke through onAppseeSessionEnding.
 */
package com.appsee;

/**
 * @hide
 */
class SessionEndingNotifier implements AppseeListenerCallback {

    /**
     * @hide
     */
    final ActivityMonitor owner;

    /**
     * @hide
     */
    final AppseeSessionEndingInfo info;

    SessionEndingNotifier(
            final ActivityMonitor owner,
            final AppseeSessionEndingInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void invoke(final AppseeListener listener) {
        listener.onAppseeSessionEnding(this.info);
    }
}
