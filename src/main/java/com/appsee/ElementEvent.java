/*
 * Event with a type, a time, a value and a hierarchy string, plus a view id, a duplicate flag and
 * screen bounds that are serialized only for ELEMENT events.
 */
package com.appsee;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

class ElementEvent implements JsonSource
{
	private EventType type;
	private long time;
	private String value;
	private String hierarchy;
	private boolean duplicateId;
	private String viewId;
	private Rect bounds;

	public ElementEvent(EventType type, String value, String hierarchy, long time, Rect bounds)
	{
		this.type = type;
		this.hierarchy = hierarchy;
		this.value = value;
		this.time = time;

		// Copies the rectangle, so later changes to the caller's Rect don't change the event.
		this.bounds = bounds != null ? new Rect(bounds) : null;
	}

	private JSONObject toBoundsJson() throws JSONException
	{
		JSONObject bounds = null;

		// Null or zero-area bounds return null, and the bounds key is then left out of the JSON.
		// Example: Rect(10,20,110,70) gives left 10, top 20, width 100 and height 50.
		if(this.bounds != null && this.bounds.width() != 0 && this.bounds.height() != 0)
		{
			bounds = new JSONObject();
			bounds.put(ConfigEntry.decode(""), this.bounds.left);
			bounds.put(FramePool.xorDecode(""), this.bounds.top);
			bounds.put(ConfigEntry.decode(""), this.bounds.right - this.bounds.left);
			bounds.put(FramePool.xorDecode(""), this.bounds.bottom - this.bounds.top);
		}

		return bounds;
	}

	public long getTime()
	{
		return time;
	}

	public EventType getType()
	{
		return type;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();

		// The type is written as its ordinal, so reordering EventType constants changes the
		// output.
		json.put(ConfigEntry.decode(""), type.ordinal());
		json.put(FramePool.xorDecode(""), time);
		json.put(ConfigEntry.decode(""), hierarchy);
		json.put(FramePool.xorDecode(""), value);

		if(type == EventType.ELEMENT)
		{
			// The view id and the duplicate flag, written as 1 or 0, appear only when the view id
			// is not blank.
			if(!StringUtils.isBlank(viewId))
			{
				json.put(ConfigEntry.decode(""), viewId);
				json.put(FramePool.xorDecode(""), duplicateId?1:0);
			}

			json.put(ConfigEntry.decode(""), toBoundsJson());
		}

		return json;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setType(EventType type)
	{
		this.type = type;
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed.
	 */
	public void setDuplicateId(Boolean duplicateId)
	{
		this.duplicateId = duplicateId;
	}

	public void setViewId(String viewId)
	{
		this.viewId = viewId;
	}

	public String getHierarchy()
	{
		return hierarchy;
	}

	public void setHierarchy(String hierarchy)
	{
		this.hierarchy = hierarchy;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
