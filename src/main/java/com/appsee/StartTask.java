package com.appsee;

final class StartTask implements ThrowingAction
{
	final ErrorReport request;

	StartTask(ErrorReport request)
	{
		this.request = request;
	}

	@Override
	public void execute() throws Exception
	{
		CrashHandler.reportWithTimeout(request);
	}
}
