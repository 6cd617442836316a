/*
 * A completed tutorial step; TutorialState names the start, finish and skip steps.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.utils.DeviceUtils;

public final class TutorialMetric extends Metric {
    private static final long serialVersionUID = 1L;

    public TutorialMetric(int step) {
        super("Tutorial", MetricConsts.Tutorial);
        addParameter("step", step);
        addParameter(TIMESTAMP_KEY, DeviceUtils.getCurrentUnixTime());
    }
}
