/*
 * Holds one touch sample as a JSONObject: the constructor writes touch id, phase ordinal, x, y,
 * time and, only when the keyboard is visible, a flag, and the getters read values back, returning
 * -1 or TouchPhase.UNKNOWN when getLong or getInt throws JSONException.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord extends JSONObject {
	public long getTime() {
		try {
			return getLong(ConfigEntry.pis(""));
		} catch (JSONException e) {
			return -1L;
		}
	}
	
	public TouchPhase getEventType() {
        try {
            // The stored integer is phase.ordinal() from the constructor, so reordering the
            // TouchPhase constants changes how stored records decode.
            return TouchPhase.values()[getInt(CaptureController.itEk(""))];
        }
        catch (JSONException ex) {
            return TouchPhase.UNKNOWN;
        }
    }
	
	short getCode() {
        try {
            return (short)getInt(CaptureController.itEk(""));
        }
        catch (JSONException ex) {
            return -1;
        }
    }
	
	EventRecord(final short touchId, final short x, final short y, final long time, final TouchPhase phase, final boolean keyboardVisible) throws JSONException {
        this.put(ConfigEntry.pis(""), touchId);
        this.put(CaptureController.itEk(""), phase.ordinal());
        this.put(ConfigEntry.pis(""), x);
        this.put(CaptureController.itEk(""), y);
        this.put(ConfigEntry.pis(""), time);
        if (keyboardVisible) {
            this.put(CaptureController.itEk(""), 1);
        }
    }
}
