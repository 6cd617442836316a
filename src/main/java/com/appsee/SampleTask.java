/*
 * Periodic job that the timer's executor runs: if the timer is inactive it only logs; otherwise it
 * calls track and then maybeSend.
 */
package com.appsee;

class SampleTask implements Runnable
{
	final ActivityTimer timer;

	SampleTask(ActivityTimer timer)
	{
		this.timer = timer;
	}

	@Override
	public void run()
	{
		try
		{
			if(!timer.isActive())
				AppseeLog.logWithLevel(1, AppIconUtils.unscramble(""));
			else
			{
				timer.track();
				timer.maybeSend();
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex, FrameBuffer.decodeString(""));
		}
	}
}
