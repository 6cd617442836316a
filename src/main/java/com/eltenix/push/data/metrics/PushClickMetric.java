/*
 * Push-open event ("po"), a fast-send metric that reports which push was opened and, when a
 * button was tapped, that button's id.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

public final class PushClickMetric extends Metric {
	private static final long serialVersionUID = 1L;

	public PushClickMetric(int pushId, String buttonId) {
		super("Push Opened", MetricConsts.PushOpened);
		addParameter("pushId", pushId);
		addParameter("buttonId", buttonId);
		addParameter(TIMESTAMP_KEY, DeviceUtils.getCurrentUnixTime());
	}
}
