/*
 * Pairs a time with a DataEvent state and serializes them to JSON, writing the state as its
 * ordinal.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class TimedStateEvent implements JsonSource
{
	private long time;
	DataEvent state;

	public TimedStateEvent(long time, DataEvent state)
	{
		this.time = time;
		this.state = state;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject json = new JSONObject();

		json.put(ReportSender.xorDecode(""), getTime());
		// Using the ordinal means reordering DataEvent constants changes the output.
		json.put(ErrorLogger.decodeString(""), state.ordinal());

		return json;
	}

	public long getTime()
	{
		return time;
	}

	public DataEvent getState()
	{
		return state;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setState(DataEvent state)
	{
		this.state = state;
	}
}
