/*
 * Queued task that replays a captured MotionEvent through ActivityHolder.dispatchTouch when the
 * task runs.
 */
package com.appsee;

import android.view.MotionEvent;

class TouchDispatchTask implements ExecutableTask
{
	final TouchInterceptor dispatcher;
	final MotionEvent event;

	TouchDispatchTask(TouchInterceptor dispatcher, MotionEvent event)
	{
		this.dispatcher = dispatcher;
		this.event = event;
	}

	@Override
	public void execute() throws Exception
	{
		// The interceptor's owner is read when the task runs, not when it is built.
		ActivityHolder.dispatchTouch(dispatcher.owner, event);
	}
}
