/*
 * Whether a progression event is being started or ended.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

public enum ProgressionStatus {
    Opened,
    Closing
}
