/*
 * Callback run against an AppseeListener, which is handed to invoke to act on.
 */
package com.appsee;

interface AppseeListenerCallback {
    void invoke(AppseeListener listener);
}
