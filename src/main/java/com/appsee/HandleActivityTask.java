/*
 * Runs as a queued task that passes the stored activity to the tracker owner's handleActivity with
 * the flag true.
 */
package com.appsee;

import android.app.Activity;

class HandleActivityTask implements ExecutableTask
{
	final ActivityTracker manager;
	final Activity activity;
	
	HandleActivityTask(ActivityTracker manager, Activity activity)
	{
		this.manager = manager;
		this.activity = activity;
	}
	
	@Override
	public void execute() throws Exception
	{			
		manager.owner.handleActivity(activity, true);			
	}
}
