/*
 * Task that, when executed, notifies listeners with its stored callback while holding the
 * dispatcher's shared listener lock.
 */
package com.appsee;

final class ListenerBridge implements ExecutableTask {
    final AppseeListenerCallback callback;

    ListenerBridge(AppseeListenerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        synchronized (EventDispatcher.listenerLock) {
            EventDispatcher.notifyListeners(callback);
        }
    }
}
