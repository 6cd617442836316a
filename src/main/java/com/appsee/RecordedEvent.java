/*
 * Named event with a time, a flag, a type and an optional extra number, serialized to JSON through
 * JsonSource.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class RecordedEvent implements JsonSource
{
	private String name;
	private long time;
	private long extra;
	private ActionMode2 type;
	private final long id;
	private boolean flagged;

	public RecordedEvent(String name, long time, boolean flagged, ActionMode2 type)
	{
		id = -1;
		// -1 marks the extra as unset, so setExtra(-1) has the same effect as never setting it.
		extra = -1;

		this.name = name;
		this.time = time;
		this.flagged = flagged;
		this.type = type;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject json = new JSONObject();

		json.put(TimingStats.decode(""), name);
		json.put(AppIconUtils.unscramble(""), flagged);
		// The type is written as its ordinal, so its value depends on the order of the ActionMode2
		// constants.
		json.put(TimingStats.decode(""), type.ordinal());
		json.put(AppIconUtils.unscramble(""), time);

		// The extra key is added only when a value other than -1 was set; e.g. setExtra(5) adds 5,
		// and the default leaves the key out.
		if(extra != -1)
			json.put(TimingStats.decode(""), extra);

		return json;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public ActionMode2 getType()
	{
		return type;
	}

	public void setType(ActionMode2 type)
	{
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setExtra(long extra)
	{
		this.extra = extra;
	}
}
