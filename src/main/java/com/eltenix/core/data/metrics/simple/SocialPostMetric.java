/*
 * The user posted a message to a social network.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

/**
 * Built like SocialConnectMetric, with the posted message added as a third parameter between the
 * network name and the timestamp.
 */
public final class SocialPostMetric extends Metric {
    private static final long serialVersionUID = 1L;

    public SocialPostMetric(SocialNetwork socialNetwork, String message) {
        super("Social Post", MetricConsts.SocialPost);
        addParameter("network", socialNetwork.getNetworkName());
        addParameter("message", message);
        // Taken at construction, so the timestamp records when this post metric was created rather
        // than when it is sent.
        addParameter(TIMESTAMP_KEY, DeviceUtils.getCurrentUnixTime());
    }
}
