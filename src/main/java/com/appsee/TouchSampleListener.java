package com.appsee;

import android.view.MotionEvent;

/**
 * An interface for a callback that is called when two pointers are pinched or rotated
 */
interface TouchSampleListener
{
	/**
	 * Called when the distance between two pointers changed
	 * @param distance - change of the distance between the pointers, in dp
	 * @param pointerIds - touch ids of the two pointers
	 * @param rawEvent - touch event from the system, where touch info is stored
	 */
	public void onSample(int distance, short[] pointerIds, MotionEvent rawEvent);

	/**
	 * Called when two pointers rotated
	 * @param angle - angle of the rotation, in degrees
	 * @param pointerIds - touch ids of the two pointers
	 * @param rawEvent - touch event from the system, where touch info is stored
	 */
	public void onSample(float angle, short[] pointerIds, MotionEvent rawEvent);
}
