/*
 * Collects custom-event records grouped by event name, so that several events can be merged into
 * one metric and sent together. Each constructor seeds the map with one record under its name.
 * addEntry then folds in the groups of other instances, and addRecordParameter stamps a value onto
 * every record held. toJSON turns the map into one entry per name, each with its list of records.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomEvent extends AggregatedMetric<CustomEvent> {

	/**
	 * Keyed by the raw event name; the name is only encoded when it is written out in toJSON.
	 */
	private HashMap<String, ArrayList<CustomEventRecord>> recordsByName;
	private String eventName;

	public CustomEvent(String eventName) {
		this(eventName, null, false);
	}

	public CustomEvent(String eventName, CustomEventParams customParams) {
		this(eventName, customParams, false);

	}

	public CustomEvent(String eventName, CustomEventParams customParams,
			boolean timed) {
		super("Custom Event", MetricConsts.CustomEvent);
		this.eventName = eventName;
		recordsByName = new HashMap<String, ArrayList<CustomEventRecord>>();
		recordsByName.put(eventName, new ArrayList<CustomEventRecord>());
		CustomEventRecord customRecord = new CustomEventRecord(customParams,
				timed);
		// The new record takes its start time from the clock when it is built, so each constructed
		// event carries its own timestamp.
		recordsByName.get(eventName).add(customRecord);
	}

	public CustomEvent(String eventName, CustomEventRecord record) {
		super("Custom Event", MetricConsts.CustomEvent);
		this.eventName = eventName;
		recordsByName = new HashMap<String, ArrayList<CustomEventRecord>>();
		recordsByName.put(eventName, new ArrayList<CustomEventRecord>());
		recordsByName.get(eventName).add(record);
	}

	@Override
	public boolean addEntry(CustomEvent metric) {
		// Returns false only for a null argument; any non-null event is merged, even one that
		// holds no records.
		boolean result = false;
		if (metric != null) {
			result = true;
			for (Map.Entry<String, ArrayList<CustomEventRecord>> customEntry : metric.recordsByName
					.entrySet()) {
				if (recordsByName.get(customEntry.getKey()) == null) {
					// For a name not yet held, the other event's list object is stored as it is
					// rather than copied, so both instances then share that same list.
					recordsByName.put(customEntry.getKey(),
							customEntry.getValue());
				} else {
					recordsByName.get(customEntry.getKey()).addAll(
							customEntry.getValue());
				}
			}
		}

		return result;
	}

	@Override
	public void addRecordParameter(String parameterName, Object parameterValue) {
		for (ArrayList<CustomEventRecord> recordsList : recordsByName.values())
			for (CustomEventRecord record : recordsList) {
				record.addRecordParameter(parameterName, parameterValue);
			}
	}

	public String getEventName() {
		return eventName;
	}

	@Override
	public int size() {
		int result = 0;
		for (ArrayList<CustomEventRecord> recordsList : recordsByName.values())
			result += recordsList.size();

		return result;
	}

	@Override
	public JSONObject toJSON() {
		// The output shape is {"entries":[{"name":..., "entries":[record, ...]}, ...]}, with one
		// element per name. An exception part way through is only printed, and whatever was
		// already put is kept, so the caller may get an empty or partial object.
		JSONObject customEventsJson = new JSONObject();
		try {
			JSONArray customEventsArray = new JSONArray();
			for (Map.Entry<String, ArrayList<CustomEventRecord>> eventPair : recordsByName
					.entrySet()) {
				JSONObject customJsonObject = new JSONObject();
				customJsonObject
						.put("name", UrlEncoder.encode(eventPair.getKey(), "UTF-8"));

				JSONArray recordsArray = new JSONArray();

				for (CustomEventRecord record : eventPair.getValue()) {
					JSONObject recordJson = record.toJSONString();
					putDataProperties(recordJson, record.getRecordParameters());
					recordsArray.put(recordJson);
				}

				customJsonObject.put("entries",
						recordsArray);
				customEventsArray.put(customJsonObject);
			}
			customEventsJson.put("entries",
					customEventsArray);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return customEventsJson;
	}
}
