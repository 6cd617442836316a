/*
 * Persists the SDK storages through SDKClient.saveStorages, then passes the exception on to the
 * default handler it was created with.
 */
package com.eltenix.core.logic;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Read when the handler is constructed, so installing this handler as the new default still
     * chains to the one it replaced.
     */
    public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SDKClient.getInstance().saveStorages();
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
