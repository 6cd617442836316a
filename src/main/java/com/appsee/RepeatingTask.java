/*
 * Runnable that runs a task and then reposts itself on the owner's handler every intervalMs until
 * the owner's scheduled flag is cleared.
 */
package com.appsee;

class RepeatingTask implements Runnable
{
	final DelayedTask owner;
	final ExecutableTask task;
	final int intervalMs;
	
	RepeatingTask(DelayedTask owner, ExecutableTask task, int intervalMs)
	{
		this.owner = owner;	
		this.task = task;
		this.intervalMs = intervalMs;
	}
	
	@Override
	public void run()
	{
		boolean stop;
		
		try
		{					
			// The flag is read under the owner's lock; once it is false the runnable returns
			// without reposting, which ends the cycle.
			synchronized (owner.lock)
			{
				stop = !owner.scheduled;
			}
			
			if (stop)
			{
				return;
			}
			
			task.execute();
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e, ReportSender.xorDecode(""));
		}
		
		// Reached even after a task exception, so one failure is logged without stopping the
		// repetition.
		try
		{		
			owner.handler.postDelayed(this, intervalMs);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e, TwoPointerGestureDetector.decodeString(""));
		}
	}		
}
