/*
 * Deferred task that reports an activity start: execute calls onActivityStart on the
 * instrumentation's owner with this activity and true.
 */
package com.appsee;

import android.app.Activity;

class ActivityStartTask implements ExecutableTask {
    final Activity activity;
    final ActivityInstrumentation owner;

    ActivityStartTask(ActivityInstrumentation owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        owner.owner.onActivityStart(activity, true);
    }
}
