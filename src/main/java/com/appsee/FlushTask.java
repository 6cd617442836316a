/*
 * Runnable that passes its stored report to CrashHandler.recordError.
 */
package com.appsee;

final class FlushTask implements Runnable
{
	final ErrorReport report;

	FlushTask(ErrorReport report)
	{
		this.report = report;
	}

	@Override
	public void run()
	{
		CrashHandler.recordError(report);
	}
}
