/*
 * Instrumentation subclass that hooks activity lifecycle callbacks, hands work to EventDispatcher
 * for each one, and then lets the platform default run. Destroy and stop both pass the activity to
 * a ConfigChangeTask. Pause queues a ForwardingTask and resume queues an ActivityStartTask.
 * Destroy also hands the activity to the owning ActivityMonitor, and every hook reports before the
 * superclass call.
 */
package com.appsee;

import android.app.Activity;
import android.app.Instrumentation;

class ActivityInstrumentation extends Instrumentation
{
	final ActivityMonitor owner;
	
	ActivityInstrumentation(ActivityMonitor owner)
	{
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Shared by destroy and stop so both lifecycle ends report the activity through the same task
	 * type.
	 */
	private void notifyActivity(Activity activity)
	{
		EventDispatcher.runDirect(new ConfigChangeTask(this, activity));
	}
	
	@Override
	public void callActivityOnDestroy(Activity activity)
	{
		notifyActivity(activity);
		ActivityMonitor.access$5100(owner, activity);
		
		super.callActivityOnDestroy(activity);
	}
	
	@Override
	public void callActivityOnPause(Activity activity)
	{
		EventDispatcher.runDirect(new ForwardingTask(this));
		
		super.callActivityOnPause(activity);
	}
	
	@Override
	public void callActivityOnResume(Activity activity)
	{
		EventDispatcher.runDirect(new ActivityStartTask(this, activity));
		
		super.callActivityOnResume(activity);
	}
	
	@Override
	public void callActivityOnStop(Activity activity)
	{
		notifyActivity(activity);
		
		super.callActivityOnStop(activity);
	}
}
