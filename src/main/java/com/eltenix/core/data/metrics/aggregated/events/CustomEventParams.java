/*
 * Holds the named number, string and date values attached to a custom event, with keys and string
 * values run through the UTF-8 string encoder before they are stored. The typed put methods check
 * a combined count across all three maps against a limit that each constructor reads from network
 * storage, then hand off to putToNumber or putStringParam. The getters return the maps themselves,
 * so callers such as record serialization read and change them in place.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class CustomEventParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<String, Number> numberParams;
	private HashMap<String, String> stringParams;
	private HashMap<String, Long> dateParams;
	private static final String logTag = CustomEventParams.class
			.getSimpleName();

	/**
	 * This field is static, so every new instance overwrites the limit for all instances; it falls
	 * back to 10 when no network storage is available.
	 */
	private static int maxParamCount = 10;

	public CustomEventParams() {
		numberParams = new HashMap<String, Number>();
		stringParams = new HashMap<String, String>();
		dateParams = new HashMap<String, Long>();
		NetworkStorage ns = SDKClient.getInstance().getNetworkStorage();
		maxParamCount = (ns == null ? 10 : ns.getMaxEventParamsCount());
	}

	public HashMap<String, Long> getDateParams() {
		return dateParams;
	}

	public HashMap<String, Number> getNumberParams() {
		return numberParams;
	}

	public int getParamsCount() {
		return numberParams.size() + stringParams.size() + dateParams.size();
	}

	public HashMap<String, String> getStringParams() {
		return stringParams;
	}

	/**
	 * A null key or value is ignored silently; an encoding failure is logged and nothing is
	 * stored.
	 */
	private void putStringParam(String key, String value) {
		if (key != null && value != null) {
			try {
				key = UrlEncoder.encode(key, "UTF-8");
				value = UrlEncoder.encode(value, "UTF-8");
				stringParams.put(key, value);
			} catch (Exception e) {
				CoreLog.e("ElteNix", "", e);
			}
		}

	}

	public void putDouble(String key, double value) {
		if (key != null) {
			// The check runs before any insert, so once the limit is reached even a key that is
			// already present cannot be overwritten. Example: with limit 10 and count 10,
			// putDouble("level", 2) only logs the message and the old value stays.
			if (hasRoomForParam()) {
					putToNumber(key, value);
			} else {
				CoreLog.i(logTag, "You have exceeded the maximum number of arguments for the event. Maximum count is "
						+ maxParamCount);
			}
		}
	}

	public void putFloat(String key, float value) {
		if (key != null) {
			if (hasRoomForParam()) {
					putToNumber(key, value);
			} else {
				CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is "
						+ maxParamCount);
			}
		}
	}

	public void putInteger(String key, int value) {
		if (key != null) {
			if (hasRoomForParam()) {
					putToNumber(key, value);
			} else {
				CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is "
						+ maxParamCount);
			}
		}
	}

	public void putLong(String key, long value) {
		if (key != null) {
			if (hasRoomForParam()) {
					putToNumber(key, value);
			} else {
				CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is "
						+ maxParamCount);
			}
		}
	}

	public void putString(String key, String value) {
		if (key != null) {
			if (hasRoomForParam()) {
					putStringParam(key, value);
			} else {
				CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is "
						+ maxParamCount);
			}
		}
	}

	/**
	 * Counts all three maps together; for example 4 numbers, 3 strings and 2 dates give 9, which
	 * leaves room for one more value under the default limit of 10.
	 */
	private boolean hasRoomForParam() {
		return getParamsCount() < maxParamCount;
	}

	/**
	 * Does not check the count limit itself; only the typed put methods above do, so direct
	 * callers can go past it.
	 */
	public void putToNumber(String key, Number value) {
		if (key != null && value != null) {
			try {
				numberParams.put(UrlEncoder.encode(key, "UTF-8"), value);
			} catch (Exception e) {
				CoreLog.e("ElteNix", "", e);
			}
		}

	}

}
