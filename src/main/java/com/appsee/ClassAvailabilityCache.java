/*
 * Keeps one shared map from record keys to whether any class name listed for that key can be
 * loaded in this process. load builds the map from a JSON array of records. getAvailability hands
 * the map out and can clear it, so a later read returns null until the next load. toJson turns
 * such a map into a JSONObject.
 */
package com.appsee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClassAvailabilityCache {
    private Map<String, Boolean> availability;
    private static ClassAvailabilityCache instance;

    private ClassAvailabilityCache() {
    }

    public static synchronized ClassAvailabilityCache getInstance() {
        if (ClassAvailabilityCache.instance == null) {
            ClassAvailabilityCache.instance = new ClassAvailabilityCache();
        }
        return ClassAvailabilityCache.instance;
    }

    /**
     * Gives null, never an empty object, for a null or empty map and when every put fails.
     */
    public static JSONObject toJson(final Map<String, Boolean> dict) {
        JSONObject result = null;
        if (dict != null && !dict.isEmpty()) {
            result = new JSONObject();
            try {
                for (final String key : dict.keySet()) {
                    result.put(key, dict.get(key));
                }
            } catch (JSONException e) {
                ErrorHandler.logError(e, Timer.unscramble(""));
            }
            if (result.length() == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Class.forName throws for a name it cannot load, so the loop swallows that and tries the next
     * name. An empty array gives false.
     */
    private boolean isAnyClassAvailable(final JSONArray classes) throws JSONException {
        for (int i = 0; i < classes.length(); ++i) {
            final String className = classes.getString(i);
            try {
                if (Class.forName(className) != null) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    public Map<String, Boolean> getAvailability(final boolean isFlush) {
        final Map<String, Boolean> ret = this.availability;
        // A flushing read hands over the current map and drops it.
        if (isFlush) {
            this.availability = null;
        }
        return ret;
    }

    public void load(final JSONArray data) {
        if (data == null) {
            return;
        }
        // Each load replaces the previous map, even if every record then fails, while null data
        // keeps the old one.
        this.availability = new HashMap<String, Boolean>();
        for (int i = 0; i < data.length(); ++i) {
            try {
                final JSONObject record = data.getJSONObject(i);
                if (record != null) {
                    // A record that lacks the array or the key is logged and skipped. A key
                    // repeated across records keeps the last result.
                    final boolean isClassAvailable = this.isAnyClassAvailable(record.getJSONArray(ParamKeys.unscramble("")));
                    this.availability.put((String) record.get(Timer.unscramble("")), isClassAvailable);
                }
            } catch (Exception e) {
                ErrorHandler.logError(e, ParamKeys.unscramble(""));
            }
        }
    }
}
