/*
 * One batch of People data, together with its creation time in Unix time and a map of per-record
 * parameters. A null data map marks an entry that resets earlier data. mergeData can turn an entry
 * into such a marker, and copyCheaterOnly keeps only the cheater value when a reset happens.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class MetricEntry implements Serializable {
    private static final long serialVersionUID = 0;

    private HashMap<String, Object> data;
    private HashMap<String, Object> recordParameters;
    private long timestamp;

    public MetricEntry(HashMap<String, Object> data) {
        this.data = data;
        timestamp = DeviceUtils.getCurrentUnixTime();
        recordParameters = new HashMap<String, Object>();
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    /**
     * The map is recreated whenever it is null, so putRecordParameter and getRecordParameters
     * never work on null.
     */
    public void putRecordParameter(String key, Object value) {
        if (recordParameters == null) {
            recordParameters = new HashMap<>();
        }
        recordParameters.put(key, value);
    }

    public void mergeData(HashMap<String, Object> newData){
        if (newData != null) {
            // Keys in newData overwrite same-named keys that are already present.
            data.putAll(newData);
        } else {
            data = null;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null for a null-data entry. Otherwise it returns a new entry stamped with the
     * current time, whose map holds only cheater when that value is non-null and is empty
     * otherwise.
     */
    public MetricEntry copyCheaterOnly() {
        MetricEntry result = null;
        if (data != null) {
            HashMap<String, Object> cheaterData = new HashMap<String, Object>();
            if (data.get("cheater") != null) {
                cheaterData.put("cheater", data.get("cheater"));
            }
            result = new MetricEntry(cheaterData);
        }
        return result;
    }

    public HashMap<String, Object> getRecordParameters() {
        if (recordParameters == null) {
            recordParameters = new HashMap<>();
        }
        return recordParameters;
    }
}
