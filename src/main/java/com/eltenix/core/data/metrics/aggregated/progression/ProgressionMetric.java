/*
 * Progression events: an event is opened by name and finished when a closing event of the same
 * name arrives. The instance kept on the user data holds the open events, whose names go into
 * "inProgress" of other metrics, and the finished events until copyEvents hands them over; the
 * instances in the metrics storage hold finished events only, one record each with its start
 * time t1 and end time t2.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.EntryListMetric;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ProgressionMetric extends EntryListMetric<ProgressionMetric> {
    private static final long serialVersionUID = 1L;

    /** Start times of the open events by name. */
    private LinkedHashMap<String, Long> opened = new LinkedHashMap<String, Long>();

    private String eventName;
    private ProgressionStatus status;
    private long time;

    public ProgressionMetric() {
        super("Progression Event", MetricConsts.ProgressionEvent);
    }

    public ProgressionMetric(String eventName, ProgressionEventParams params, ProgressionStatus status) {
        this();
        this.eventName = eventName;
        this.status = status;
        this.time = DeviceUtils.getCurrentUnixTime();
    }

    /**
     * Opening an event (again) sets its start time. Closing finishes the open event of that name
     * and returns false when none is open.
     */
    public boolean addEvent(ProgressionMetric event) {
        if (event.status == ProgressionStatus.Opened) {
            opened.put(event.eventName, event.time);
            return true;
        }
        Long start = opened.remove(event.eventName);
        if (start == null)
            return false;
        addRecord("name", event.eventName, "t1", start, "t2", event.time);
        return true;
    }

    /**
     * Moves the finished events into a new metric; null when none has finished.
     */
    public ProgressionMetric copyEvents() {
        if (entries.isEmpty())
            return null;
        ProgressionMetric result = new ProgressionMetric();
        result.entries.addAll(entries);
        entries.clear();
        return result;
    }

    public void clearEvents() {
        opened.clear();
        entries.clear();
    }

    public ArrayList<String> getEventNames() {
        return new ArrayList<String>(opened.keySet());
    }
}
