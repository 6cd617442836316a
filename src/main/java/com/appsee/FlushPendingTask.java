/*
 * Task that logs, then flushes the holder of every root in the ViewTree singleton and, only when
 * at least one root exists, asks ViewStateTracker to track view state afterwards, so tracking sees
 * the flushed holders.
 */
package com.appsee;

import java.util.List;

/**
 * @hide
 */
class FlushPendingTask implements ExecutableTask {
    /**
     * @hide
     */
    final SessionController owner;

    FlushPendingTask(
        final SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        /* flush holders of all the roots, then track view state */
        AppseeLog.logWithLevel(1, AppIconUtils.unscramble(""));
        final List<ActivityHolder> roots = ViewTree.getInstance().getRoots();
        // A null or empty root list skips both flushing and tracking.
        if (roots != null && !roots.isEmpty()) {
            for (final ActivityHolder root : roots) {
                root.flush();
            }
            ViewStateTracker.getInstance().track();
        }
    }
}
