package com.appsee;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a task to the main thread.
 */
class DelayedTask {

    DelayedTask(ExecutableTask action, int repeatIntervalMillis) {
        task = new RepeatingTask(this, action, repeatIntervalMillis);
    }

    private Runnable task = null;
    Handler handler = new Handler(Looper.getMainLooper());
    boolean scheduled = false;
    final Object lock = new Object();

    /**
     * Decodes a string obfuscated with alternating XOR keys, working from the end.
     */
    public static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = encoded.charAt(index);
            int next = index - 1;
            chars[index] = (char) (current ^ 0x32);
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (encoded.charAt(next) ^ 7);
        }
        return new String(chars);
    }

    /**
     * Cancels the task if it is scheduled.
     */
    public synchronized void cancel() {

        synchronized (lock) {
            if (scheduled) {
                scheduled = false;
                handler.removeCallbacks(task);
            }
        }
    }

    /**
     * Posts the task to the main thread unless it is already scheduled.
     */
    public synchronized void schedule() {

        synchronized (lock) {
            if (!scheduled) {
                scheduled = true;
                handler.post(task);
            }
        }
    }
}
