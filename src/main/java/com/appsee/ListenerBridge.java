package com.appsee;

final class ListenerBridge implements ThrowingAction {
    final ListenerRegistrar registrar;

    ListenerBridge(ListenerRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void execute() {
        synchronized (EventDispatcher.listenerLock) {
            EventDispatcher.access$5100(registrar);
        }
    }
}
