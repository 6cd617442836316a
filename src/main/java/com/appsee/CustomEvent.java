/*
 * Holds a named custom event with optional parameters, a timestamp and an optional duration, and
 * builds a JSONObject from them in toJson. Setters fill fields after construction, and toJson
 * reads them at call time, so setTimestamp and setDuration must come before it. The timestamp
 * stays 0 until setTimestamp runs.
 */
package com.appsee;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CustomEvent implements JsonSource {

    private long timestamp;
    private String name;
    private Map<String, Object> params;
    /**
     * Sentinel for "no duration": while duration equals -1, toJson leaves the duration key out, so
     * setDuration(250) adds it with 250.
     */
    private final long unset = -1;
    private long duration = unset;

    public CustomEvent(final String name, final Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(EventStrings.unscramble(""), getName());
        object.put(EventKeys.unscramble(""), getTimestamp());
        if (duration != unset)
            object.put(EventStrings.unscramble(""), duration);
        // Null or empty params add no parameters object; otherwise each entry is copied into a
        // nested JSONObject.
        if (params != null && !params.isEmpty()) {
            JSONObject paramsJson = new JSONObject();
            for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                paramsJson.put(entry.getKey(), entry.getValue());
            }
            object.put(EventKeys.unscramble(""), paramsJson);
        }


        return object;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Map<String, Object> properties) {
        this.params = properties;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
