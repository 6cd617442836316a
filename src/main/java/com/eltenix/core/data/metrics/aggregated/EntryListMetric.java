/*
 * Aggregated metric whose occurrences are plain records, one MetricEntry each, stamped with the
 * time they were made. Merging appends the other metric's records, a record parameter is stamped
 * on every record held, and toJSON writes each record's data with its timestamp and record
 * parameters under "entries".
 */
package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.aggregated.people.MetricEntry;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EntryListMetric<T extends EntryListMetric<T>> extends AggregatedMetric<T> {
    private static final long serialVersionUID = 1L;

    protected final CopyOnWriteArrayList<MetricEntry> entries = new CopyOnWriteArrayList<MetricEntry>();

    protected EntryListMetric(String name, String code) {
        super(name, code);
    }

    /**
     * Adds a record of keys, each followed by its value. String values are percent-encoded, as
     * Metric.addParameter does.
     */
    protected void addRecord(Object... keysAndValues) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            data.put((String) keysAndValues[i], value instanceof String ? UrlEncoder.encodeQuietly((String) value, "UTF-8") : value);
        }
        entries.add(new MetricEntry(data));
    }

    @Override
    public boolean addEntry(T metric) {
        return metric != null && entries.addAll(metric.entries);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for (MetricEntry entry : entries) {
            entry.putRecordParameter(key, value);
        }
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (MetricEntry entry : entries) {
                JSONObject record = new JSONObject(entry.getData());
                record.put(TIMESTAMP_KEY, entry.getTimestamp());
                putDataProperties(record, entry.getRecordParameters());
                array.put(record);
            }
            result.put("entries", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
