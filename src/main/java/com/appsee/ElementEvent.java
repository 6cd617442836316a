package com.appsee;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

class ElementEvent implements JsonSource
{
	private EventType type;
	private long time;
	private String target;
	private String name;
	private boolean flag;
	private String text;
	private Rect bounds;

	public ElementEvent(EventType type, String target, String name, long time, Rect bounds)
	{
		this.type = type;
		this.name = name;
		this.target = target;
		this.time = time;

		this.bounds = bounds != null ? new Rect(bounds) : null;
	}

	private JSONObject toBoundsJson() throws JSONException
	{
		JSONObject bounds = null;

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

		json.put(ConfigEntry.decode(""), type.ordinal());
		json.put(FramePool.xorDecode(""), time);
		json.put(ConfigEntry.decode(""), name);
		json.put(FramePool.xorDecode(""), target);

		if(type == EventType.ELEMENT)
		{
			if(!StringUtils.isBlank(text))
			{
				json.put(ConfigEntry.decode(""), text);
				json.put(FramePool.xorDecode(""), flag?1:0);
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

	public void setFlag(Boolean flag)
	{
		this.flag = flag;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}
}
