/*
 * Runs a task and catches any Exception it throws, logging it through ErrorLogger so that it never
 * escapes run; Errors still propagate.
 */
package com.appsee;

final class SafeTaskRunnable implements Runnable {
	final ExecutableTask task;
	final String tag;

	SafeTaskRunnable(ExecutableTask task, String tag) {
		this.task = task;
		this.tag = tag;
	}

	@Override
	public void run() {
		try {
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.logErrorFormat(ex,
					TimingStats.decode(""));
		}
	}
}
