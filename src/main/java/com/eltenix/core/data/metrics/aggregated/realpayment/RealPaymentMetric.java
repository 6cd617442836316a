/*
 * A payment for real money: currency, transaction id, amount and payment provider, one record per
 * payment. Its code is among the fast-send codes, so it is sent as soon as it is added.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.EntryListMetric;

public final class RealPaymentMetric extends EntryListMetric<RealPaymentMetric> {
    private static final long serialVersionUID = 1L;

    public RealPaymentMetric(String currencyIso, String transactionId, float amount, String paymentProvider) {
        super("Real Payment", MetricConsts.RealPayment);
        addRecord("currency", currencyIso, "transactionId", transactionId, "amount", amount,
                "paymentProvider", paymentProvider);
    }
}
