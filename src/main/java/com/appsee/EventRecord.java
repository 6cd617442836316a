package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord extends JSONObject {
	public long getLongValue() {
		try {
			return getLong(ConfigEntry.pis(""));
		} catch (JSONException e) {
			return -1L;
		}
	}
	
	public TouchPhase getEventType() {
        try {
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
	
	EventRecord(final short first, final short second, final short code, final long value, final TouchPhase phase, final boolean flag) throws JSONException {
        this.put(ConfigEntry.pis(""), first);
        this.put(CaptureController.itEk(""), phase.ordinal());
        this.put(ConfigEntry.pis(""), second);
        this.put(CaptureController.itEk(""), code);
        this.put(ConfigEntry.pis(""), value);
        if (flag) {
            this.put(CaptureController.itEk(""), 1);
        }
    }
}
