/*
 * Task that reports an activity to the owner's handler, passing false and a flag that says whether
 * the activity is being recreated for a configuration change.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

class ConfigChangeTask implements ExecutableTask
{
	final Activity activity;
	final ActivityInstrumentation owner;

	ConfigChangeTask(ActivityInstrumentation owner, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void execute() throws Exception
	{
		// API 11 and later ask the activity directly; older versions fall back to
		// Reflection.hasStackMethod.
		boolean changingConfigurations = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? activity.isChangingConfigurations() : Reflection.hasStackMethod(JsonUtils.decodeString(""));
		owner.owner.handleActivity(activity, false, changingConfigurations);
	}
}
