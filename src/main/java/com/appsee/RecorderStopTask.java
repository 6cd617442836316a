/*
 * Task that calls finish() on its owner's owner.
 */
package com.appsee;

class RecorderStopTask implements ExecutableTask
{
	final ActivityTracker owner;
	
	RecorderStopTask(ActivityTracker owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute() throws Exception
	{
		owner.owner.finish();
	}
}
