/*
 * Aggregates People updates as an ordered list of MetricEntry batches. Merging folds incoming data
 * into the last batch, while an incoming null-data entry clears the list and starts over.
 * addRecordParameter stamps every current batch, and toJSON emits each batch with its data,
 * timestamp and record parameters under entries.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleMetric extends AggregatedMetric {

    private CopyOnWriteArrayList<MetricEntry> entries;

    public PeopleMetric(HashMap<String, Object> data) {
        super("People", MetricConsts.People);
        entries = new CopyOnWriteArrayList<MetricEntry>();
        entries.add(new MetricEntry(data));
    }

    /**
     * Returns true for any non-null argument and false for null. Incoming entries are added by
     * reference, not copied. Example: existing [{a:1}] with incoming [{b:2}] becomes [{a:1,b:2}].
     * Incoming [null] on [{a:1,cheater:x}] becomes [null, {cheater:x}], and a following {b:2} then
     * merges into the cheater entry.
     */
    public boolean mergeEntries(PeopleMetric entry) {
        if (entry != null) {
            for (MetricEntry me : entry.entries) {
                // The list is never empty here, because the constructor adds one entry and every
                // reset adds at least the null entry.
                MetricEntry last = entries.get(entries.size() - 1);
                if (me.getData() == null) {
                    // a null-data entry resets the list, keeping only the cheater flag
                    MetricEntry cheaterEntry = null;
                    // Each iteration overwrites cheaterEntry, so only the last existing entry's
                    // cheater value survives.
                    for (MetricEntry ce : entries) {
                        cheaterEntry = ce.copyCheaterOnly();
                    }
                    entries.clear();
                    entries.add(me);
                    if (cheaterEntry != null){
                        entries.add(cheaterEntry);
                    }
                } else if (last.getData() == null) {
                    entries.add(me);
                } else {
                    last.mergeData(me.getData());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean addEntry(Metric metric) {
        // Throws ClassCastException for any Metric that is not a PeopleMetric.
        return mergeEntries((PeopleMetric) metric);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for (MetricEntry me : entries) {
            me.putRecordParameter(key, value);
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
                JSONObject e = new JSONObject();
                if (entry.getData() == null) {
                    e.put("data", JSONObject.NULL);
                } else {
                    HashMap<String, Object> data = entry.getData();
                    HashMap<String, Object> newData = new HashMap<String, Object>();
                    for (Map.Entry<String, Object> obj : data.entrySet()) {
                        // Values equal to the marker string [eltenix_null] are sent as JSON null.
                        if (obj.getValue().equals("[eltenix_null]")) {
                            newData.put(obj.getKey(), JSONObject.NULL);
                        } else {
                            newData.put(obj.getKey(), obj.getValue());
                        }
                    }
                    e.put("data", new JSONObject(newData));
                }
                e.put(TIMESTAMP_KEY, entry.getTimestamp());
                putDataProperties(e, entry.getRecordParameters());
                array.put(e);
            }
            result.put("entries", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
