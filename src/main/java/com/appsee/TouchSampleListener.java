package com.appsee;

import android.view.MotionEvent;

/**
 * An interface for a callback that is called every time we process touch event samples
 */
interface TouchSampleListener
{
	/**
	 * Called for every touch event batch
	 * @param timestamp - timestamp of the event
	 * @param rawEvent - touch event from the system, where touch info is stored
	 */
	public void onSample(int timestamp, short[] forcesValues, MotionEvent rawEvent);

	/**
	 * Called for every touch event batch
	 * @param timestamp - timestamp of the event
	 * @param rawEvent - touch event from the system, where touch info is stored
	 */
	public void onSample(float timestamp, short[] forcesValues, MotionEvent rawEvent);
}
