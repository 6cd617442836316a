/*
 * Represents one occurrence of a custom event: its start time, optional end time, accumulated
 * duration, the parameters given at start and at end, and extra record parameters. Timed records
 * are finished through endEvent and may have time added by updateDuration. toJSONString then
 * writes the times and parameters into the object that the event serializer sends.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEventRecord implements Serializable {
	private long startTime;
	private long endTime;
	/**
	 * This is an int field, so each compound addition of a long difference below is narrowed to
	 * int without a warning.
	 */
	private int duration;
	private boolean timed;
	private int recordId;
	private CustomEventParams params;
	private CustomEventParams endParams;
	private HashMap<String, Object> recordParameters;

	public CustomEventRecord(CustomEventParams params, boolean isTimed) {
		this.params = params;
		startTime = DeviceUtils.getCurrentUnixTime();
		timed = isTimed;
		recordParameters = new HashMap<>();
	}

	public void addRecordParameter(String parameterName, Object parameterValue) {
		if (recordParameters == null) {
			recordParameters = new HashMap<>();
		}

		recordParameters.put(parameterName, parameterValue);
	}

	/**
	 * Builds {"double":{...},"string":{...},"date":{...}} and leaves out any group whose map is
	 * empty, so params holding only strings yield just the "string" key. A number that JSON rejects,
	 * such as NaN, is printed and left out; any other failure skips only its group.
	 */
	private JSONObject paramsToJson(CustomEventParams params) {
		JSONObject json = new JSONObject();
		JSONObject numberParams;

		HashMap<String, Number> doubleParams = params.getNumberParams();
		if (doubleParams.size() > 0) {
			numberParams = new JSONObject();
			for (Map.Entry<String, Number> entry : doubleParams.entrySet()) {
				try {
					numberParams.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				json.put("double", numberParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		HashMap<String, String> strParams = params.getStringParams();
		if (strParams.size() > 0) {
			JSONObject stringParamsJSON = new JSONObject();

			try {
				for (Map.Entry<String, String> entry : strParams.entrySet()) {
					stringParamsJSON.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("string", stringParamsJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		HashMap<String, Long> dateParams = params.getDateParams();
		if (dateParams.size() > 0) {
			JSONObject dateParamsJSON = new JSONObject();

			try {
				for (Map.Entry<String, Long> entry : dateParams.entrySet()) {
					dateParamsJSON.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("date", dateParamsJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	/**
	 * Has no effect on untimed records. The time counted runs from the later of the record start
	 * and the current session start, so time before the session began is not added; e.g. start
	 * 100, session start 150 and now 180 add 30.
	 */
	public void endEvent(CustomEventParams endParams) {
		if (timed) {

			endTime = DeviceUtils.getCurrentUnixTime();
			this.endParams = endParams;
			long sessionStart = SDKClient.getInstance().getStartTime();
			if (startTime < sessionStart) {
				duration += DeviceUtils.getCurrentUnixTime() - sessionStart;
			} else {
				duration += DeviceUtils.getCurrentUnixTime() - startTime;
			}
		}
	}

	public long getEndTime() {
		return endTime;
	}

	public int getId() {
		return recordId;
	}

	public HashMap<String, Object> getRecordParameters() {
		if (recordParameters == null) {
			recordParameters = new HashMap<>();
		}
		return recordParameters;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isTimed() {
		return timed;
	}

	public void setId(int aId) {
		recordId = aId;
	}

	/**
	 * Always writes "t1". It writes "t2" and "d" only when they are non-zero, and "p" only when
	 * the start params hold at least one value, so end params are never written without start
	 * params.
	 */
	public JSONObject toJSONString() {
		JSONObject record = new JSONObject();

		try {
			record.put("t1", startTime);
			if (endTime != 0) {
				record.put("t2", endTime);
			}
			if (duration != 0) {
				record.put("d", duration);
			}

			JSONObject parameters = new JSONObject();

			if (params != null) {
				if (params.getParamsCount() > 0) {
					JSONObject t1Parameters = paramsToJson(params);
					parameters.put("t1", t1Parameters);
					// The alignment below changes endParams in place, so serializing also alters
					// the stored end values. Example: start keys {level, mode} with end {level:7,
					// extra:1} become end {level:7, mode:""}.
					if (timed) {
						// Align end parameters with start parameters: add missing keys, drop extra ones
						if (endParams == null) {
							endParams = new CustomEventParams();
						}
						for (String key : params.getNumberParams().keySet())
							if (!endParams.getNumberParams().containsKey(key)) {
								endParams.getNumberParams().put(key, 0);
							}

						for (String key : params.getStringParams().keySet())
							if (!endParams.getStringParams().containsKey(key)) {
								endParams.getStringParams().put(key, "");
							}

						for (String key : params.getDateParams().keySet())
							if (!endParams.getDateParams().containsKey(key)) {
								endParams.getDateParams().put(key, 0l);
							}

						// The keys are copied into a new list first, so removing them from the map
						// during the loop does not throw ConcurrentModificationException.
						for (String key : new ArrayList<>(endParams.getNumberParams().keySet()))
							if (!params.getNumberParams().containsKey(key)) {
								endParams.getNumberParams().remove(key);
							}

						for (String key : new ArrayList<>(endParams.getStringParams().keySet()))
							if (!params.getStringParams().containsKey(key)) {
								endParams.getStringParams().remove(key);
							}

						for (String key : new ArrayList<>(endParams.getDateParams().keySet()))
							if (!params.getDateParams().containsKey(key)) {
								endParams.getDateParams().remove(key);
							}
					}
					if (endParams != null && endParams.getParamsCount() > 0) {
						JSONObject t2Parameters = paramsToJson(endParams);
						parameters.put("t2", t2Parameters);
					}
					if (parameters.length() > 0) {
						record.put("p", parameters);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return record;
	}

	@Override
	public String toString() {
		return "Record Id: " + recordId + " StartTime: " + startTime
				+ " EndTime: " + endTime + " Duration: " + duration
				+ " IsTimed: " + timed;
	}

	/**
	 * Adds the time from the later of the record start and aNewStartTime up to aEndTime. For
	 * example, start 100 with a window of 150 to 200 adds 50, and start 170 in the same window
	 * adds 30.
	 */
	public void updateDuration(long aNewStartTime, long aEndTime) {
		if (startTime > aNewStartTime) {
			duration += aEndTime - startTime;
		}

		else {
			duration += aEndTime - aNewStartTime;
		}
	}
}
