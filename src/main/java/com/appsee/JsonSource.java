/*
 * Implemented by types that serialize themselves to a JSONObject and may throw JSONException.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

interface JsonSource
{
	public JSONObject toJson() throws JSONException;
}
