/*
 * Runs Diagnostics.captureOrQueue, then installs native signal handlers with the Diagnostics class
 * and method names; any Error is logged, not rethrown.
 */
package com.appsee;

final class SignalHandlerInstaller implements ExecutableTask {
	@Override
	public void execute() throws Exception {
		try {
			Diagnostics.captureOrQueue(true, 0, true);
			AppseeNativeExtensions.installSignalHandlers(Diagnostics.className, Diagnostics.methodName);
		} catch (Error e) {
			ErrorLogger.logError(e,
					TapDetector.unscramble(""));
		}
	}
}
