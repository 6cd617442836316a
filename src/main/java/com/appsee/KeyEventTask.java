/*
 * Task that records a BACK_PRESSED event on the key-down of the back key.
 */
package com.appsee;

import android.view.KeyEvent;

class KeyEventTask implements ExecutableTask
{
	final KeyEvent event;
	final WindowCallbackWrapper source;

	KeyEventTask(WindowCallbackWrapper source, KeyEvent event)
	{
		this.source = source;
		this.event = event;
	}

	@Override
	public void execute() throws Exception
	{
		// Only ACTION_DOWN counts, so a press and release records one event.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			InteractionRecorder.getInstance().recordEvent(EventType.BACK_PRESSED, null, null, null);
		}
	}
}
