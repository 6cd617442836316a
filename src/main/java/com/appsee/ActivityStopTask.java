/*
 * Task that, when executed, tells the tracker's owner an activity has stopped, passing its
 * configuration-change flag, then notifies ActivityMonitor of the same stop.
 */
package com.appsee;

import android.app.Activity;

class ActivityStopTask implements ExecutableTask {
    final Activity activity;
    final ActivityTracker lifecycle;

    ActivityStopTask(final ActivityTracker lifecycle, final Activity activity) {
        this.lifecycle = lifecycle;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        lifecycle.owner.onActivityStop(activity, false, activity.isChangingConfigurations());
        ActivityMonitor.notifyActivityStopped(lifecycle.owner, activity);
    }
}
