/*
 * Parameters an app passes with a progression event. The SDK requires an instance with each start
 * and end call; it holds no values yet.
 */
package com.eltenix.core.data.metrics.aggregated.progression.params;

import java.io.Serializable;

public class ProgressionEventParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public ProgressionEventParams() {
    }
}
