/*
 * Defers an activity report: when run, it hands the tracker's owner this activity, a false flag
 * and whether the activity is changing configuration.
 */
package com.appsee;

import android.app.Activity;

class ActivityStateTask implements ExecutableTask {
	final Activity activity;
	final ActivityTracker owner;

	ActivityStateTask(ActivityTracker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void execute() throws Exception {
		owner.owner.onActivityStateChanged(activity, false, activity.isChangingConfigurations());
	}
}
