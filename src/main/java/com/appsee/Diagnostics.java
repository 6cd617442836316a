/*
 * Either captures a stack element's class and method names into public static fields, or logs and
 * hands a new ErrorReport to CrashHandler.processCrash.
 */
package com.appsee;

class Diagnostics
{
	public static String className = null;
	public static String methodName = null;

	public static void captureOrQueue(boolean captureStack, int code, boolean isFatal) throws Exception
	{
		if(captureStack)
		{
			final StackTraceElement element = Reflection.getThreadElement();

			if(element == null)
				throw new Exception(FrameBuffer.decodeString(""));

			// Stores the class name with slashes instead of dots, e.g. com.appsee.Foo becomes
			// com/appsee/Foo.
			className = element.getClassName().replace('.', '/');
			methodName = element.getMethodName();
		}
		else
		{
			AppseeLog.logWithLevel(1, TimingStats.decode(""));

			CrashHandler.processCrash(new ErrorReport(code, isFatal));

			AppseeLog.logWithLevel(1, FrameBuffer.decodeString(""));
		}
	}
}
