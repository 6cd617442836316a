/*
 * Holds a name, a label and a list of string values read from a JSON array, plus a static
 * character-decoding helper.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class ConfigEntry
{
	private String name;
	private String label;
	private List<String> values;


	public ConfigEntry(String name, String label, JSONArray values)
	{
		this.name = name;
		this.label = label;
		this.values = new ArrayList<String>();

		// A null array leaves an empty list rather than a null one, so getValues never returns
		// null.
		if(values != null)
		{
			for(int i = 0; i < values.length(); i++)
				this.values.add(values.optString(i));
		}
	}

	public String getName()
	{
		return name;
	}

	public List<String> getValues()
	{
		return values;
	}

	public String getLabel()
	{
		return label;
	}

    /**
     * Fills the result from the last character backwards, XORing characters alternately with 0x79
     * and 0x63, starting with 0x79. Example: for a three-character string, indexes 2 and 0 use
     * 0x79 and index 1 uses 0x63.
     */
    public static String decode(String str)
	{
		char[] chars = new char[str.length()];
		int i = chars.length - 1;

		while(true)
		{
			if(i < 0)
				break;

			chars[i] = (char)(str.charAt(i) ^ 0x79);
			--i;

			if(i < 0)
				break;

			chars[i] = (char)(str.charAt(i) ^ 0x63);
			--i;
		}

		return new String(chars);
	}
}
