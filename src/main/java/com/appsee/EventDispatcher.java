/*
 * Keeps a process-wide listener list and delivers callbacks to it either inline or through a named
 * single-thread queue. It also offers helpers to run tasks on the Android main thread and to start
 * the background upload service. Adding, removing and dispatching listeners all synchronize on
 * listenerLock, and queues are created on first use and kept by name. runOnMainThread blocks its
 * caller until a posted BlockingTask notifies it.
 */
package com.appsee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class EventDispatcher {
    static final String modeAction = "com.appsee.Action.Mode";
    static final String uploadModeAction = "com.appsee.Action.UploadMode";
    private static List<AppseeListener> listeners;
    private static HashMap<String, ExecutorService> executors = new HashMap<>();
    static final Object listenerLock = new Object();

    public static void addListener(AppseeListener listener) {
        synchronized (listenerLock) {
            if (listeners == null) {
                listeners = new ArrayList();
            }
            // Duplicates are ignored, so a listener is called once per notification.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(AppseeListener listener) {
        synchronized (listenerLock) {
            if (listeners != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    static void notifyListeners(AppseeListenerCallback callback) {
        if (listeners != null && !listeners.isEmpty()) {
            // Iterating a copy lets a callback add or remove listeners without disturbing this
            // loop; a throwing listener is logged and the rest still run.
            for (AppseeListener listener : new ArrayList<>(listeners)) {
                try {
                    callback.invoke(listener);
                } catch (Exception e) {
                    ErrorHandler.logError(e, ViewCache.decodeString(""));
                }
            }
        }
    }

    public static void dispatch(AppseeListenerCallback callback, boolean async) {
        synchronized (listenerLock) {
            // The emptiness check is made under the lock; the async branch only queues the work
            // and returns at once.
            if (listeners != null && !listeners.isEmpty()) {
                if (async) {
                    submitSerial(VideoEncoder.decodeString(""), new ListenerBridge(callback));
                } else {
                    notifyListeners(callback);
                }
            }
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    public static void runDirect(ExecutableTask task) {
        try {
            task.execute();
        } catch (Exception e) {
            ErrorHandler.logError(e, ViewCache.decodeString(""));
        }
    }

    public static void runOnMainThread(ExecutableTask task) {
        // On the main thread, posting and then waiting would block the very thread that must run
        // the task, so the task runs inline instead.
        if (isMainThread()) {
            runDirect(task);
            return;
        }
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            Object lock = new Object();
            // The lock is held while posting, so the task's notify, which needs the same lock,
            // cannot happen until wait has released it.
            synchronized (lock) {
                handler.post(new BlockingTask(task, lock));
                lock.wait();
            }
        } catch (Exception e) {
            ErrorHandler.logError(e, VideoEncoder.decodeString(""));
        }
    }

    // One single-thread executor per queue name keeps tasks of a queue in order.
    public static synchronized void submitSerial(String name, ExecutableTask task) {
        if (!executors.containsKey(name)) {
            executors.put(name, Executors.newSingleThreadExecutor());
        }
        executors.get(name).submit(new SafeTaskRunnable(task, name));
    }

    public static void startUploader(EventType2 mode) {
        startUploaderService(mode, null);
    }

    public static void startUploaderService(EventType2 mode, Bundle extras) {
        Context context = ApplicationHolder.getApplication();
        Intent intent = new Intent(context, AppseeBackgroundUploader.class);
        // The mode travels as its ordinal; extras added afterwards would replace it if they
        // carried the same key.
        intent.putExtra(modeAction, mode.ordinal());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (mode == EventType2.UPLOAD_NOW || mode == EventType2.UPLOAD_SESSION) {
            // Upload modes flush the stored timestamps before the service is started.
            TimestampKeys.getInstance().flush();
        }
        context.startService(intent);
        Log2.logFormat(1, ViewCache.decodeString(""), mode.toString());
    }
}
