/*
 * Keeps timed custom-event records that have been started but not yet ended, keyed by event name
 * and then by an integer id from 0 to 99. Starting a record hands out an id; ending it looks the
 * record up, finishes it and removes it. updateDurations adds a session's time to every open
 * record.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public final class TimedEventsStorage implements Serializable {

	private static final long serialVersionUID = 5L;

	private static final String logTag = TimedEventsStorage.class.getSimpleName();

	public static final String NAME = TimedEventsStorage.class.getSimpleName();

	private HashMap<String, HashMap<Integer, CustomEventRecord>> recordsById;

	public TimedEventsStorage() {
		recordsById = new HashMap<String, HashMap<Integer, CustomEventRecord>>();
	}

	/**
	 * Returns the new id, or -1 when no slot could be assigned; the first event of a name always
	 * gets 0. Once all 100 ids of a name are taken, the slot of the oldest record is reused and
	 * that record is replaced.
	 */
	public int addTimedEvent(String eventName, CustomEventParams params) {
		HashMap<Integer, CustomEventRecord> records = recordsById.get(eventName);
		int recordId = 0;
		if (records == null) {
			records = new HashMap<Integer, CustomEventRecord>();
			CustomEventRecord record = new CustomEventRecord(params, true);
			records.put(recordId, record);
			recordsById.put(eventName, records);
		} else {
			recordId = getFreeId(records);
			if (recordId >= 0 && recordId < 100) {
				CustomEventRecord record = new CustomEventRecord(params, true);
				records.put(recordId, record);
			} else {
				recordId = -1;
			}
		}
		return recordId;
	}

	public CustomEventRecord endCustomEvent(String eventName, int recordId,
			CustomEventParams params) {
		HashMap<Integer, CustomEventRecord> records = recordsById.get(eventName);
		CustomEventRecord record = null;
		if (records != null) {
			record = records.get(recordId);
			if (record != null) {
				record.endEvent(params);
			}
			// The id is removed even when no record was found, and null is returned in that case.
			records.remove(recordId);
		}
		return record;
	}

	/**
	 * Returns the first empty id counting up from 0. With all 100 ids filled, it returns the id
	 * with the earliest start time, or -1 when none started before the current time.
	 */
	public int getFreeId(HashMap<Integer, CustomEventRecord> records) {
		long minStartTime = DeviceUtils.getCurrentUnixTime();
		CustomEventRecord current;
		int minTimeRecordId = -1;
		for (int i = 0; i < 100; i++) {
			current = records.get(i);
			if (current == null) {
				return i;
			}
			if (minStartTime > current.getStartTime()) {
				minStartTime = current.getStartTime();
				minTimeRecordId = i;
			}
		}

		return minTimeRecordId;
	}

	public void updateDurations(long sessionStart, long sessionEnd) {

		try {
			if (recordsById != null && recordsById.size() > 0) {
				for (HashMap<Integer, CustomEventRecord> eventRecords : recordsById
						.values()) {
					for (CustomEventRecord record : eventRecords.values()) {
						record.updateDuration(sessionStart, sessionEnd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
