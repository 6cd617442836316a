package com.appsee;

class BackgroundTask implements Runnable
{
	final SessionController target;
	
	BackgroundTask(SessionController target)
	{
		this.target = target;
	}
	
	@Override
	public void run()
	{
		target.endSession();
	}

}
