package com.appsee;

final class ListenerBridge implements ThrowingAction {
    final AppseeListenerCallback registrar;

    ListenerBridge(AppseeListenerCallback registrar) {
        this.registrar = registrar;
    }

    @Override
    public void execute() {
        synchronized (EventDispatcher.listenerLock) {
            EventDispatcher.access$5100(registrar);
        }
    }
}
