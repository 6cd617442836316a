/*
 * Caches the process Application, found by reflection on a class whose name is stored encoded.
 * Also checks whether some other Instrumentation has replaced the default one. tryInitApplication
 * fills the cached field and getApplication only reads it, so the init must succeed first.
 */
package com.appsee;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Build;

import java.lang.reflect.Method;

class ApplicationHolder
{
	static final String EMPTY = "";
	
	private static Application application =null;
	
	/**
	 * Throws instead of returning null while tryInitApplication has not yet succeeded.
	 */
	public static Application getApplication()
	{
		if (application == null)
		{
			throw new NullPointerException("");
		}
		return application;
		
	}

	/**
	 * Synchronized so concurrent callers resolve the field once; any reflection failure returns
	 * false and leaves the field null, so a later call can retry.
	 */
	public static synchronized boolean tryInitApplication()
	{
		if (application == null)
		{
			try
			{
				Class<?> atClass = Class.forName(TwoPointerGestureDetector.decodeString(""));
				// From Gingerbread on, one static method yields the Application directly; older
				// releases first obtain an instance from a static call and then call a second
				// method on that instance.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					Method currentMethod = atClass.getMethod(TwoPointerGestureDetector.decodeString(""));

					application = (Application) currentMethod.invoke(null);
				}
				else
				{
					Method currentMethod = atClass.getMethod(TwoPointerGestureDetector.decodeString(""));
					Object atObject = currentMethod.invoke(null);

					currentMethod = atClass.getMethod(TwoPointerGestureDetector.decodeString(""));
					application = (Application) currentMethod.invoke(atObject);
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return application != null;
	}

	// True when the installed instrumentation is neither the default one nor ours
	static boolean hasInstrumentation()
	{
		try
		{
			Object activityThreadInstance = Class.forName(TwoPointerGestureDetector.decodeString("")).getMethod(
					TwoPointerGestureDetector.decodeString("")).invoke(null);
			Object instrumentationObject = Reflection.getFieldByName(activityThreadInstance, TwoPointerGestureDetector.decodeString(""));

			// Exact class equality is used, so any subclass of Instrumentation other than
			// ActivityInstrumentation counts as installed; a null field gives false.
			return instrumentationObject != null
					&& (!instrumentationObject.getClass().equals(Instrumentation.class) && !instrumentationObject.getClass().equals(
							ActivityInstrumentation.class));
		}
		catch (Exception e)
		{
			// A reflection failure is reported as no foreign instrumentation.
			return false;
		}
	}
}
