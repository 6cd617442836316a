package com.appsee;

import android.view.MotionEvent;

import java.util.HashMap;

/**
 * Detects touches that stay in place for at least tapTimeout and passes them to 'handleMotionEvent' of the listener.
 */
class TapDetector 
{
	public static String unscramble(String s) {
		final int length = s.length();
		final char result[] = new char[length];
		for (int i = length  - 1 ; i >= 0 ; ) {
			result[i] = (char)(s.charAt(i--) ^ 0x79);
			if (i >= 0)
				result[i] = (char)(s.charAt(i--) ^ 0x53);
		}
		return new String(result);
	}
	
	private TouchListener listener;
	private HashMap<Integer, TouchSample> touchStates = new HashMap<Integer, TouchSample>();
	
	int slop = 30;
	short tapTimeout = 1500;
	
	/**
	 * Constructor. Listener is notified about detected touches.
	 * @param listener
	 */
	public TapDetector(TouchListener listener) { this.listener = listener; }

	/**
	 * First point detected, save state.
	 * @param pointerId
	 * @param x
	 * @param y
	 * @param eventTimestamp
	 */
	private void recordTouchDown(final int pointerId, final float x, final float y, final long eventTimestamp) {
		touchStates.put(pointerId, new TouchSample(this, x, y, eventTimestamp));
	}

	/**
	 * Pointer released, check if it stayed in place long enough
	 * 
	 * @param pointerId
	 *            Pointer ID.
	 * @param x
	 * @param y
	 * @param eventTimestamp
	 * @param ev
	 */
	private void checkTap(final int pointerId, final float x, final float y, final long eventTimestamp, MotionEvent ev) {
		final TouchSample prevSample = touchStates.get(pointerId);

		if (listener != null && DeviceInfo.toDp(Math.abs(x - prevSample.positionX)) < slop && DeviceInfo.toDp(Math.abs(y - prevSample.positionY)) < slop
				&& eventTimestamp - prevSample.timeMillis >= tapTimeout) {
			listener.handleMotionEvent(ev);
		}
	}
	
	/**
	 * Handles a touch event.
	 * @param ev
	 * @return always false
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int idx = ev.getActionIndex();
		int pointerId = ev.getPointerId(idx);
		
		switch(ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			recordTouchDown(pointerId, ev.getX(idx), ev.getY(idx), ev.getEventTime());
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			checkTap(pointerId, ev.getX(idx), ev.getY(idx), ev.getEventTime(), ev);
			break;
		}

		return false;
	}
}
