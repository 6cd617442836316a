/*
 * Base of the metrics that fold several occurrences into one object per level bucket. Each
 * subclass decides how addEntry merges another instance of its kind and how size counts what it
 * holds, and its toJSON puts the occurrences under "entries". putDataProperties writes record
 * parameters, such as the names of open progression events, into one serialized record.
 */
package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AggregatedMetric<T extends Metric> extends Metric {
    private static final long serialVersionUID = 1L;

    protected AggregatedMetric(String name, String code) {
        super(name, code);
    }

    /**
     * Folds the occurrences of another metric with the same code into this one.
     */
    public abstract boolean addEntry(T entry);

    /**
     * The number of occurrences held, counted towards the send threshold.
     */
    public abstract int size();

    /**
     * Subclasses that keep records stamp the value on each of them; by default it becomes a
     * parameter of the metric.
     */
    public void addRecordParameter(String key, Object value) {
        addParameter(key, value);
    }

    /**
     * Puts every record parameter into json; a Collection goes in as a JSONArray.
     */
    protected void putDataProperties(JSONObject json, HashMap<String, Object> properties) throws JSONException {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            Object value = property.getValue();
            json.put(property.getKey(), value instanceof Collection ? new JSONArray((Collection) value) : value);
        }
    }
}
