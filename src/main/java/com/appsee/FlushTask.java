package com.appsee;

final class FlushTask implements Runnable
{
	final ErrorReport request;

	FlushTask(ErrorReport request)
	{
		this.request = request;
	}

	@Override
	public void run()
	{
		CrashHandler.recordError(request);
	}
}
