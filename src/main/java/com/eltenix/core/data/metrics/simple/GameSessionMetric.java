/*
 * A closed play session: start and end in Unix seconds, the events that started and ended it (as
 * their reason codes) and the pauses in seconds that are not play time.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;

public final class GameSessionMetric extends Metric {
    private static final long serialVersionUID = 1L;

    public GameSessionMetric(long startTime, StartSessionEvent startEvent, long endTime, EndSessionEvent endEvent, long delay) {
        super("Game Session", MetricConsts.GameSession);
        addParameter("startTime", startTime);
        addParameter("startEvent", startEvent.getReasonCode());
        addParameter("endTime", endTime);
        addParameter("endEvent", endEvent.getReasonCode());
        addParameter("delay", delay);
    }
}
