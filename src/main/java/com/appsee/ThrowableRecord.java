package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThrowableRecord {
    final ErrorReport reporter;
    private String message;
    private boolean fatal;
    private long timestamp;
    private StackTraceElement[] stackTrace;

    public ThrowableRecord(ErrorReport reporter, long timestamp, String message, boolean fatal, StackTraceElement[] stackTrace) {
        this.reporter = reporter;
        this.timestamp = timestamp;
        this.message = message;
        this.fatal = fatal;
        this.stackTrace = stackTrace;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject errorObject = new JSONObject();
        errorObject.put(TextDecoder.unscramble(""), timestamp);
        errorObject.put(TwoPointerGestureDetector.decodeString(""), message);
        errorObject.put(TextDecoder.unscramble(""), fatal);

        JSONArray stackArray = new JSONArray();
        for (int i = 0; i < stackTrace.length; i++) {
            stackArray.put(ErrorReport.frameToJson(reporter, stackTrace[i]));
        }
        errorObject.put(TwoPointerGestureDetector.decodeString(""), stackArray);

        return errorObject;
    }
}
