/*
 * The user connected a social network.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

/**
 * Simple metric with two parameters: the network's name and the creation time, stored under
 * TIMESTAMP_KEY.
 */
public final class SocialConnectMetric extends Metric {
    private static final long serialVersionUID = 1L;

    public SocialConnectMetric(SocialNetwork socialNetwork) {
        super("Social Connect", MetricConsts.SocialConnect);
        addParameter("network", socialNetwork.getNetworkName());
        // The time is taken when the metric is built, not when it is sent, so it marks the moment
        // of connecting.
        addParameter(TIMESTAMP_KEY, DeviceUtils.getCurrentUnixTime());
    }
}
