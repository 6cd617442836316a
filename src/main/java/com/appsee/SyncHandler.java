/*
 * Runs the LoggingThread's mTask on this handler's looper when a message with what equal to 1
 * arrives, stores any thrown exception in mError, and always notifies mSendLock afterwards so a
 * thread waiting on that lock resumes even after a failure; other message codes are ignored.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncHandler extends Handler {

    final LoggingThread mThread;

    SyncHandler(final LoggingThread thread, final Looper looper) {
        super(looper);
        mThread = thread;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    mThread.mTask.execute();
                } catch (Exception e) {
                    mThread.mError = e;
                } finally {
                    synchronized (mThread.mSendLock) {
                        mThread.mSendLock.notify();
                    }
                }
                break;
        }
    }
}
