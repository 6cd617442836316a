/*
 * Mutable record of a key, a value and two boolean flags that serializes itself as a four-field
 * JSON object through the JsonSource interface.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigItem implements JsonSource
{
	private String key;
	private String value;
	private boolean flagged;
	private boolean enabled;

	public ConfigItem()
	{
	}

	public ConfigItem(String key, String value, boolean flagged, boolean enabled)
	{
		this.key = key;
		this.value = value;
		this.flagged = flagged;
		this.enabled = enabled;
	}

	/**
	 * Each field is written under a key produced by a decoding helper. A null key or value leaves
	 * that entry out, because org.json removes a key when it is put with a null value.
	 */
	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put(FrameBuffer.decodeString(""), key);
		json.put(ReportSender.xorDecode(""), value);
		json.put(FrameBuffer.decodeString(""), flagged);
		json.put(ReportSender.xorDecode(""), enabled);

		return json;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isFlagged()
	{
		return flagged;
	}
}
