/*
 * Measures rotation and pinch between the first two pointers of a touch sequence and reports them
 * to a TouchSampleListener. onTouchEvent must receive a sequence's events in order. The second
 * finger going down records both start positions, and the first of the two to lift records the end
 * positions and TouchTracker IDs. The final up then computes the angle and the change in spacing.
 */
package com.appsee;

import android.view.MotionEvent;

class TwoPointerGestureDetector {
	private static final int NO_POINTER = -1;
	private TouchSampleListener listener;
	private short[] pointerIds;

	private int firstPointerId;
	private int secondPointerId;

	private float startX1;
	private float startY1;
	private float startX2;
	private float startY2;

	private float endX1;
	private float endY1;
	private float endX2;
	private float endY2;

	private boolean gestureEnded;

	TwoPointerGestureDetector(TouchSampleListener listener) {
		this.listener = listener;
		firstPointerId = NO_POINTER;
		secondPointerId = NO_POINTER;
	}

	private float angleBetween(float lineAX, float lineAY,
			float lineBX, float lineBY,
			float lineCX, float lineCY,
			float lineDX, float lineDY) {
		// Each atan2 gives the direction from the second point of a pair to the first. The
		// difference in degrees is folded into -180 to 180: for example, 170 and -170 give 340,
		// which is reported as -20.
		float angleA = (float) Math.atan2(lineAY - lineBY, lineAX - lineBX);
		float angleB = (float) Math.atan2(lineCY - lineDY, lineCX - lineDX);

		float angle = ((float) Math.toDegrees(angleA - angleB)) % 360;
		if (angle < -180.f) {
			angle += 360.0f;
		}
		if (angle > 180.f) {
			angle -= 360.0f;
		}
		return angle;
	}

	private int distance(float x1, float y1, float x2, float y2) {
		// Euclidean distance truncated to an int; the points (0,0) and (3,4) give 5.
		return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}


	// Decodes an obfuscated string literal
	public static String decodeString(String str) {
		int arrayLength = str.length();
		char[] c = new char[arrayLength];
		int i = arrayLength - 1;
		// Same backward alternating XOR as the other decoders here, with 1 on the last character
		// and 0x17 on the one before it.
		while (i >= 0) {
			c[i] = (char) (str.charAt(i) ^ 1);
			if (--i < 0) {
				break;
			}
			c[i] = (char) (str.charAt(i) ^ 0x17);
			i--;
		}
		return new String(c);
	}

	void onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				gestureEnded = false;
				firstPointerId = event.getPointerId(event.getActionIndex());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first extra pointer is tracked; a third finger, or a pointer-down with
				// no first pointer recorded, is ignored.
				if (secondPointerId == NO_POINTER && firstPointerId != NO_POINTER) {
					secondPointerId = event.getPointerId(event.getActionIndex());

					startX1 = event.getX(event.findPointerIndex(firstPointerId));
					startY1 = event.getY(event.findPointerIndex(firstPointerId));

					startX2 = event.getX(event.findPointerIndex(secondPointerId));
					startY2 = event.getY(event.findPointerIndex(secondPointerId));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				int currentPointerId = event.getPointerId(event.getActionIndex());

				// The lifting pointer is still present in this event, so both end positions can be
				// read from it. Clearing both IDs afterwards makes later pointer-ups ignored.
				if (currentPointerId == firstPointerId ||
						currentPointerId == secondPointerId) {
					pointerIds = new short[] {
							TouchTracker.getInstance().getId(firstPointerId),
							TouchTracker.getInstance().getId(secondPointerId)
					};

					gestureEnded = true;

					endX1 = event.getX(event.findPointerIndex(firstPointerId));
					endY1 = event.getY(event.findPointerIndex(firstPointerId));

					endX2 = event.getX(event.findPointerIndex(secondPointerId));
					endY2 = event.getY(event.findPointerIndex(secondPointerId));

					secondPointerId = NO_POINTER;
					firstPointerId = NO_POINTER;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (gestureEnded) {
					// The angle is how far the first-to-second direction turned between start and
					// end, and the pixel change in spacing is converted with DeviceInfo.toDp. Each
					// value is reported separately, and only when its magnitude exceeds 30 degrees
					// or 40, so exactly 30 degrees is not reported.
					float angle = angleBetween(startX2, startY2, startX1, startY1, endX2, endY2, endX1, endY1);

					int startDistance = distance(startX1, startY1, startX2, startY2);
					int endDistance = distance(endX1, endY1, endX2, endY2);
					int distance = (int) DeviceInfo.toDp(endDistance - startDistance);

					if (listener != null) {
						if (Math.abs(angle) > 30)
							listener.onSample(angle, pointerIds, event);
						if (Math.abs(distance) > 40)
							listener.onSample(distance, pointerIds, event);
					}
				}

				// gestureEnded is not reset here, only by the next ACTION_DOWN.
				firstPointerId = NO_POINTER;
				break;
		}
	}
}
