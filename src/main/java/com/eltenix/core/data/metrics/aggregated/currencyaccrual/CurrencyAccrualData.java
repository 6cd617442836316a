/*
 * One currency accrual amount with a timestamp and an occurrence count that starts at 1 and rises
 * through increment.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

public final class CurrencyAccrualData implements Serializable {
    private float amount;
    private long timestamp;
    private int count;

    /**
     * Example: at Unix time 1000 the timestamp becomes 900, so accruals within the same 300-second
     * window share one timestamp and can be merged.
     */
    public CurrencyAccrualData(float amount) {
        this.amount = amount;
        // rounded down to a 300-second boundary
        timestamp = DeviceUtils.getCurrentUnixTime() / 300 * 300;
        this.count = 1;
    }

    public float getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void increment() {
        count++;
    }
}
