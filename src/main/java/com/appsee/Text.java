/*
 * Holds a screen rectangle with a timestamp and writes them as JSON; the rectangle is copied on
 * the way in, so later changes to the caller's Rect do not show here.
 */
package com.appsee;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Text {

    private long timestamp;
    private Rect rect;

    public Text(Rect rect, long timestamp) {
        this.timestamp = timestamp;
        this.setRect(rect);
    }

    // Characters are XOR-ed alternately with 0x75 and 0x76, counted from the end
    public static String unscramble(String label) {
        // Works back from the last index in pairs; for length 3, indexes 2 and 0 use 117 and index
        // 1 uses 118, so the first character's mask depends on whether the length is odd.
        char[] arr = new char[label.length()];
        int i = label.length()-1;
        while(i >= 0) {
            arr[i] = (char) (label.charAt(i--) ^ 117);
            if(i >= 0) {
                arr[i] = (char) (label.charAt(i--) ^ 118);
            }
        }
        return new String(arr);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * The rect is written as left, top, width and height rather than its four edges; a rect set to
     * null makes this throw NullPointerException.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Timer.unscramble(""), timestamp);
        JSONArray rectArray = new JSONArray();
        rectArray.put(rect.left);
        rectArray.put(rect.top);
        rectArray.put(rect.width());
        rectArray.put(rect.height());
        json.put(Timer.unscramble(""), rectArray);
        return json;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores a copy, or null when rect is null.
     */
    public void setRect(Rect rect) {

        if(rect != null)
            this.rect = new Rect(rect);
        else
            this.rect = null;
    }
}
