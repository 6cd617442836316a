/*
 * Collects the app version, the SDK version and an optional config version in a map, and converts
 * it into a JSONObject.
 */
package com.eltenix.core.data;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkInfoParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

    public SdkInfoParams(Context context, String version) {
		params.put("appVersion", AppUtils.getAppVersion(context));
		params.put("sdkVersion", ElteNix.getSdkVersion());
		
		// configVersion is left out entirely when the version is null or empty, not sent as a
		// blank.
		if (version != null && !version.equals("")) {
			params.put("configVersion", version);
		}
    }

    public JSONObject toJson() {
    	JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
            	result.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
