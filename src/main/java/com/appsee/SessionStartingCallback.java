/*
 * Delivers session-starting info to listeners: each invoke passes the info stored at construction
 * to the listener's session-starting callback.
 */
package com.appsee;

class SessionStartingCallback implements AppseeListenerCallback {
    final SessionCallbacks owner;
    final AppseeSessionStartingInfo info;

    SessionStartingCallback(SessionCallbacks owner, AppseeSessionStartingInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void invoke(AppseeListener listener) {
        listener.onAppseeSessionStarting(info);
    }
}
