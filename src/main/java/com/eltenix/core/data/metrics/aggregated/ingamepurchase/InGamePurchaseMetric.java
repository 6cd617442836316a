/*
 * A purchase made with in-game currency: what was bought, its category, how many, the price of
 * one item and the currency, one record per purchase.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.EntryListMetric;

public final class InGamePurchaseMetric extends EntryListMetric<InGamePurchaseMetric> {
    private static final long serialVersionUID = 1L;

    public InGamePurchaseMetric(String purchaseName, String category, int amount, int singlePrice, String currencyName) {
        super("In-game Purchase", MetricConsts.InGamePurchase);
        addRecord("purchaseName", purchaseName, "category", category, "amount", amount,
                "price", singlePrice, "currency", currencyName);
    }
}
