/*
 * Push-token event ("pt"), a fast-send metric that reports the device's push registration token.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

public final class PushTokenMetric extends Metric {
	private static final long serialVersionUID = 1L;

	public PushTokenMetric(String token) {
		super("Push Token", MetricConsts.PushToken);
		addParameter("token", token);
		addParameter(TIMESTAMP_KEY, DeviceUtils.getCurrentUnixTime());
	}
}
