package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data of one level in a metrics storage: its LevelData (timestamp, balance and resource
 * counters) and the metrics added while the user was on it. Plain metrics are kept in order;
 * aggregated ones are kept one per code, later ones merged into the first.
 */
public class LevelBucket implements Serializable {

    private static final long serialVersionUID = 1L;
    private LevelData levelData;
    private ArrayList<Metric> metrics = new ArrayList<Metric>();
    private HashMap<String, AggregatedMetric> aggregatedMetrics = new HashMap<String, AggregatedMetric>();

    private LevelBucket(LevelData levelData) {
        this.levelData = levelData;
    }

    public LevelBucket(int level, boolean isNew, HashMap<String, Integer> balance) {
        this(new LevelData(level, isNew));
        levelData.setBalance(balance);
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public ArrayList<Metric> getMetrics() {
        return metrics;
    }

    public HashMap<String, AggregatedMetric> getAggregatedMetrics() {
        return aggregatedMetrics;
    }

    @SuppressWarnings("unchecked")
    public boolean addMetric(Metric metric) {
        if (!(metric instanceof AggregatedMetric))
            return metrics.add(metric);
        AggregatedMetric held = aggregatedMetrics.get(metric.getMetricCode());
        if (held == null) {
            aggregatedMetrics.put(metric.getMetricCode(), (AggregatedMetric) metric);
            return true;
        }
        return held.addEntry(metric);
    }

    public boolean hasMetric(String code) {
        if (aggregatedMetrics.containsKey(code))
            return true;
        for (Metric metric : metrics) {
            if (code.equals(metric.getMetricCode()))
                return true;
        }
        return false;
    }

    public int countEvents() {
        int count = metrics.size();
        for (AggregatedMetric metric : aggregatedMetrics.values()) {
            count += metric.size();
        }
        return count;
    }

    /**
     * The same level and resources, with the new flag and timestamp reset and no metrics.
     */
    public LevelBucket copy() {
        return new LevelBucket(levelData.createLevelDataForClone());
    }

    public void upBought(String name, int count) {
        levelData.upBought(name, count);
    }

    public void upEarned(String name, int count) {
        levelData.upEarned(name, count);
    }

    public void upSpend(String name, int count) {
        levelData.upSpend(name, count);
    }
}
