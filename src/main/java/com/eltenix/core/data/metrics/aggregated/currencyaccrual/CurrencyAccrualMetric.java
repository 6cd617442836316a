/*
 * Aggregates currency accruals per currency name, with each name holding a list of
 * CurrencyAccrualData. addEntry folds another metric into this one, counting repeats of the same
 * amount within the same 300-second timestamp instead of storing them twice. toJSON emits one
 * object per name, and each accrual in it reports its total amount, timestamp and count.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrencyAccrualMetric extends AggregatedMetric<CurrencyAccrualMetric> {
    private static final long serialVersionUID = 5L;

    /**
     * Only the two-argument constructor creates this map. Names are kept unencoded until toJSON.
     */
    private HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>> dataByName;

    public CurrencyAccrualMetric() {
        super("Currency Accrual", MetricConsts.CurrencyAccrual);
    }

    public CurrencyAccrualMetric(float amount, String name) {
        super("Currency Accrual", MetricConsts.CurrencyAccrual);
        dataByName = new HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>>();
        dataByName.put(name, new CopyOnWriteArrayList<CurrencyAccrualData>());
        dataByName.get(name).add(new CurrencyAccrualData(amount));
    }

    @Override
    public boolean addEntry(CurrencyAccrualMetric entry) {
        if (entry != null) {
            for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> cae : entry.dataByName.entrySet()) {
                String name = cae.getKey();
                if (dataByName.get(name) == null) {
                    dataByName.put(name, new CopyOnWriteArrayList<CurrencyAccrualData>());
                    dataByName.get(name).addAll(cae.getValue());
                } else {
                    for (CurrencyAccrualData cad : cae.getValue()) {
                        boolean isContains = false;
                        for (CurrencyAccrualData cca : dataByName.get(name)) {
                            // Amounts are compared with exact float equality.
                            if (cca.getAmount() == cad.getAmount() && cca.getTimestamp() == cad.getTimestamp()) {
                                cca.increment();
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            dataByName.get(name).add(cad);
                        }
                    }
                }
            }
        }
        return entry != null;
    }

    @Override
    public int size() {
        // Counts data items across all names rather than names: lists of 2 and 1 items give 3.
        int size = 0;
        for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> entry : dataByName.entrySet()) {
            size += entry.getValue().size();
        }
        return size;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray entries = new JSONArray();
            for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> cae : dataByName.entrySet()) {
                JSONObject resultEntry = new JSONObject();
                JSONArray array = new JSONArray();

                String name = cae.getKey();
                CopyOnWriteArrayList<CurrencyAccrualData> list = cae.getValue();

                resultEntry.put("name", UrlEncoder.encodeQuietly(name, "UTF-8"));
                for (CurrencyAccrualData c : list) {
                    JSONObject ca = new JSONObject();
                    // Reports the total for the group, so amount 2.5 with count 3 gives 7.5.
                    ca.put("amount", c.getAmount() * c.getCount());
                    ca.put(TIMESTAMP_KEY, c.getTimestamp());
                    ca.put("count", c.getCount());
                    array.put(ca);
                }

                resultEntry.put("entries", array);
                entries.put(resultEntry);
            }
            result.put("entries", entries);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
