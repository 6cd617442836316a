/*
 * Holds one thread's id, name, crash flag and stack frames and turns them into a JSONObject, with
 * each frame's format supplied by the ErrorReport.
 */
package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThrowableRecord {
    final ErrorReport reporter;
    private String threadName;
    private boolean crashed;
    private long threadId;
    private StackTraceElement[] stackTrace;

    public ThrowableRecord(ErrorReport reporter, long threadId, String threadName, boolean crashed, StackTraceElement[] stackTrace) {
        this.reporter = reporter;
        this.threadId = threadId;
        this.threadName = threadName;
        this.crashed = crashed;
        this.stackTrace = stackTrace;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject threadObject = new JSONObject();
        threadObject.put(TextDecoder.unscramble(""), threadId);
        threadObject.put(TwoPointerGestureDetector.decodeString(""), threadName);
        threadObject.put(TextDecoder.unscramble(""), crashed);

        JSONArray stackArray = new JSONArray();
        // Frames keep the order of the stackTrace array. A null array throws NullPointerException
        // here.
        for (int i = 0; i < stackTrace.length; i++) {
            stackArray.put(reporter.frameToJson(stackTrace[i]));
        }
        threadObject.put(TwoPointerGestureDetector.decodeString(""), stackArray);

        return threadObject;
    }
}
