/*
 * Task that passes its stored report to CrashHandler.reportWithTimeout.
 */
package com.appsee;

final class StartTask implements ExecutableTask
{
	final ErrorReport report;

	StartTask(ErrorReport report)
	{
		this.report = report;
	}

	@Override
	public void execute() throws Exception
	{
		CrashHandler.reportWithTimeout(report);
	}
}
