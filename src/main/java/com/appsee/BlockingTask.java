/*
 * Runs a task, then notifies a lock so the thread blocked on that lock resumes.
 */
package com.appsee;

final class BlockingTask implements Runnable {
    final ExecutableTask task;
    final Object lock;

    BlockingTask(ExecutableTask executableTask, Object obj) {
        this.task = executableTask;
        this.lock = obj;
    }

    @Override
    public void run() {
        try {
            try {
                this.task.execute();
            } catch (Exception e) {
                // Exceptions are logged, not rethrown; an Error would still propagate, but only
                // after the finally block has notified.
                ErrorHandler.logError(e, ErrorHandler.decodeString(""));
            }
        } finally {
            // Wake the thread waiting for this task in any case.
            synchronized (this.lock) {
                this.lock.notify();
            }
        }
    }
}
