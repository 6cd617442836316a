package com.appsee;

interface ListenerRegistrar {
    void register(AppseeListener listener);
}
