/*
 * Collects analytics metrics and per-level resource data for one user, grouped into LevelBucket
 * objects keyed by the level number as a string. setLevel and the constructors make sure buckets
 * exist for a level and the level after it; addMetric files a metric into a bucket once the
 * network storage accepts it, and the up methods count resources into the bucket of level + 1.
 * toJSON turns each bucket up to the user's current level into a JSON object keyed by level,
 * writing level data first and then events grouped by metric code. absorbPeopleData and
 * copyEndLevelResources bring data in from another storage instance.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.MetricConsts;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsStorage implements Serializable {
    public static final String NAME = "MetricsStorage";
    private static final long serialVersionUID = 5L;
    /**
     * Keys are String.valueOf(level), and setLevel, addMetric and the up methods look buckets up
     * by that same form, so level 3 lives under "3".
     */
    private HashMap<String, LevelBucket> levels;
    private String prevUserId;
    private String userId;

    {
        levels = new HashMap<String, LevelBucket>();
    }

    public MetricsStorage() {
        // Creates buckets "1" and "2", so even a fresh storage has a level and its next level.
        setLevel(1, null, false);
    }

    public MetricsStorage(int level) {
        this();
        // this() has already made buckets 1 and 2, so for level 5 the map ends with keys 1, 2, 5
        // and 6.
        setLevel(level, null, false);
    }


    private void writeLevelData(JSONObject jLevelBucket, LevelData levelData) throws Exception {
        // A zero timestamp, the LevelData default until setNew(true) or setTimestamp sets one,
        // skips the whole level data, so no resource maps are written for that level either.
        if (levelData.getTimestamp() == 0) return;
        jLevelBucket.put("timestamp", levelData.getTimestamp());
        if (levelData.getBalance().size() > 0) {
            JSONObject jBalance = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getBalance().entrySet()) {
                // Resource names are URL-encoded as UTF-8 before becoming JSON keys; empty maps
                // are left out rather than written as empty objects.
                jBalance.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            jLevelBucket.put("balance", jBalance);

        }
        if (levelData.getEarned().size() > 0) {
            JSONObject jEarned = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getEarned().entrySet()) {
                jEarned.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            jLevelBucket.put("earned", jEarned);

        }
        if (levelData.getSpent().size() > 0) {
            JSONObject jSpent = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getSpent().entrySet()) {
                jSpent.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            jLevelBucket.put("spent", jSpent);
        }
        if (levelData.getBought().size() > 0) {
            JSONObject jBought = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getBought().entrySet()) {
                jBought.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            jLevelBucket.put("bought", jBought);
        }
    }

    public void absorbPeopleData(MetricsStorage extraData) {
        // Returns early when no bucket in extraData holds a People metric.
        if (!extraData.isMetricExist(MetricConsts.People)) return;
        for (Map.Entry<String, LevelBucket> extra : extraData.levels.entrySet()) {
            String levelEntry = extra.getKey();
            LevelBucket levelBucketSource = extra.getValue();
            PeopleMetric plMetricSource = (PeopleMetric) levelBucketSource.getAggregatedMetrics().get(MetricConsts.People);
            if (plMetricSource != null) {
                // Removing the metric mutates extraData, so after this call its buckets no longer
                // carry People metrics and a second absorb of the same source moves nothing.
                levelBucketSource.getAggregatedMetrics().remove(MetricConsts.People);

                LevelBucket levelBucketDestination = this.levels.get(levelEntry);
                if (levelBucketDestination == null) {
                    // A missing destination bucket is created under the same key, with the
                    // source's level number and the new flag false.
                    levelBucketDestination = new LevelBucket(levelBucketSource.getLevelData().getLevel(), false, null);
                    this.levels.put(levelEntry, levelBucketDestination);
                }
                if (!levelBucketDestination.getAggregatedMetrics().containsKey(MetricConsts.People)) {
                    // The first People metric for a level is stored as it is; any later one is
                    // merged into it through mergeEntries.
                    levelBucketDestination.addMetric(plMetricSource);
                } else {
                    PeopleMetric metricDestination = (PeopleMetric) levelBucketDestination.getAggregatedMetrics().get(MetricConsts.People);
                    metricDestination.mergeEntries(plMetricSource);
                }
            }
        }

    }


    public synchronized boolean addMetric(int level, Metric metric) {
        return addMetric(level, metric, null);
    }

    /**
     * Synchronized on this storage, as are the other addMetric overload and size. Returns false
     * for a null metric, a missing or refusing network storage, or a bucket that rejects the
     * metric.
     */
    public synchronized boolean addMetric(int level, Metric metric, ArrayList<String> progress) {
        boolean result = false;

        if (metric != null) {
            // A non-empty progress list is attached under Metric.IN_PROGRESS_KEY before the
            // network check, so it stays on the metric object even when the metric is then
            // rejected; aggregated metrics take it as a record parameter, others as a plain
            // parameter.
            if (progress != null && progress.size() > 0) {
                if (metric instanceof AggregatedMetric) {
                    ((AggregatedMetric) metric).addRecordParameter(Metric.IN_PROGRESS_KEY, progress);
                } else {
                    metric.addParameter(Metric.IN_PROGRESS_KEY, progress);
                }
            }

            final NetworkStorage storage = SDKClient.getInstance().getNetworkStorage();
            if (storage != null && storage.allowsMetric(metric)) {
                final String lev = String.valueOf(level);
                // Buckets are created on demand, so a metric may land on a level that setLevel
                // never visited.
                if (levels.get(lev) == null) {
                    levels.put(String.valueOf(level), new LevelBucket(level, false, null));
                }

                result = levels.get(lev).addMetric(metric);
                final boolean isCustom = metric instanceof CustomEvent;

                if (result) {
                    // For a CustomEvent the event name is appended straight after the metric name.
                    CoreLog.i("ElteNix", "Event Add: " + metric.getMetricName() + (isCustom ? ((CustomEvent) metric).getEventName() : ""));
                } else {
                    CoreLog.i("ElteNix", "Failed add " + metric.getMetricName() + " event");
                }
            }
        }
        return result;
    }

    public void copyEndLevelResources(int level, MetricsStorage metricsStorage) {
        // Each source bucket whose level is above the given level is copied in under the same key,
        // replacing any bucket already there; with level 3 and source buckets 1 to 5, buckets 4
        // and 5 are copied and this storage's 1 to 3 are kept.
        for (Map.Entry<String, LevelBucket> pair : metricsStorage.levels.entrySet()) {
            if (pair.getValue().getLevelData().getLevel() > level) {
                LevelBucket clonedBucket = pair.getValue().copy();
                levels.put(pair.getKey(), clonedBucket);
            }
        }

    }

    public String getPrevUserId() {
        return this.prevUserId;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isMetricExist(String metricName) {
        boolean metricSelfHas = false;
        // True as soon as one bucket reports the metric; false when there are no buckets or none
        // has it.
        for (Map.Entry<String, LevelBucket> entry : levels.entrySet()) {
            if (entry.getValue().hasMetric(metricName)) {
                metricSelfHas = true;
                break;
            }
        }
        return metricSelfHas;
    }

    public void setLevel(int level, HashMap<String, Integer> balance, boolean isNew) {
        String currentLevel = String.valueOf(level);
        String nextLevel = String.valueOf(level + 1);

        // A new level gets a fresh bucket with the given flag and balance; an existing one keeps
        // its data, because setNew only raises a flag that is not yet set and setBalance ignores a
        // null balance.
        if (!levels.containsKey(currentLevel)) {
            levels.put(currentLevel, new LevelBucket(level, isNew, balance));
        } else {
            levels.get(currentLevel).getLevelData().setNew(isNew);
            levels.get(currentLevel).getLevelData().setBalance(balance);
        }

        // The next level's bucket is prepared because the up methods record resources for level N
        // into bucket N + 1 and expect it to exist.
        if (!levels.containsKey(nextLevel)) {
            levels.put(nextLevel, new LevelBucket(level + 1, false, null));
        }
    }

    public void setPrevUserId(String prevId) {
        this.prevUserId = prevId;
    }

    public void setUserId(String newUserId) {
        this.userId = newUserId;
    }

    public synchronized int size() {
        int counter = 0;
        try {
            // Sums countEvents over all buckets; if one throws, the error is logged and the count
            // gathered so far is returned.
            for (Map.Entry<String, LevelBucket> entry : levels.entrySet()) {
                counter += entry.getValue().countEvents();
            }
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return counter;
    }

    public JSONObject toJSON() {
        JSONObject wrapper = new JSONObject();
        try {
            // Builds a shape like {"3": {"timestamp": t, "balance": {...}, "events": {code:
            // [...]}}}, one entry per reported level.
            for (Map.Entry<String, LevelBucket> entry : levels.entrySet()) {
                LevelData levelData = entry.getValue().getLevelData();
                ArrayList<Metric> metrics = entry.getValue().getMetrics();
                HashMap<String, AggregatedMetric> aggregatedMetrics = entry.getValue().getAggregatedMetrics();
                int currentLevel = SDKClient.getInstance().getUserManager().getCurrentLevel();
                // The user's current level is read again for each bucket; buckets for higher
                // levels are left out of the output.
                if (levelData.getLevel() <= currentLevel) {
                    JSONObject jLevelBucket = new JSONObject();
                    writeLevelData(jLevelBucket, levelData);
                    JSONObject jEventsAll = new JSONObject();

                    if (metrics.size() > 0) {
                        for (Metric metric : metrics) {
                            // Plain metrics are grouped into one JSON array per metric code, in
                            // list order.
                            if (!jEventsAll.has(metric.getMetricCode())) {
                                jEventsAll.put(metric.getMetricCode(), new JSONArray());
                            }
                            jEventsAll.getJSONArray(metric.getMetricCode()).put(metric.toJSON());
                        }
                    }

                    if (aggregatedMetrics.size() > 0) {
                        for (Map.Entry<String, AggregatedMetric> entry2 : aggregatedMetrics.entrySet()) {
                            AggregatedMetric aggregated = entry2.getValue();
                            // An aggregated metric contributes only the "entries" value of its
                            // JSON, and only when no plain metric already used that code, so plain
                            // metrics win a code collision.
                            if (!jEventsAll.has(aggregated.getMetricCode())) {
                                jEventsAll.put(aggregated.getMetricCode(), aggregated.toJSON().get("entries"));
                            }
                        }
                    }

                    if (jEventsAll.length() > 0) {
                        jLevelBucket.put("events", jEventsAll);
                    }
                    // A bucket with zero timestamp and no events yields an empty object and is
                    // skipped, so levels with nothing to report don't appear.
                    if (jLevelBucket.length() > 0) {
                        wrapper.put(entry.getKey(), jLevelBucket);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop; the wrapper is returned with only the levels written
            // before it.
            CoreLog.e(NAME, "", e);
        }
        return wrapper;
    }


    @Override
    public String toString() {
        return "MetricsStorage{" +
                "userMetrics=" + levels +
                '}';
    }

    // resources are counted in the bucket of the following level
    public void upBought(int level, int count, String name) {
        // Bucket level + 1 must already exist, as setLevel(level, ...) ensures; otherwise
        // levels.get returns null and this throws NullPointerException.
        String nextLevel = String.valueOf(level + 1);
        levels.get(nextLevel).upBought(name, count);
    }

    public void upEarned(int level, int count, String name) {
        String nextLevel = String.valueOf(level + 1);
        // Same precondition as upBought: bucket level + 1 must exist before earning is counted.
        levels.get(nextLevel).upEarned(name, count);
    }

    public void upSpend(int level, int count, String name) {
        String nextLevel = String.valueOf(level + 1);
        // Same precondition as upBought: bucket level + 1 must exist before spending is counted.
        levels.get(nextLevel).upSpend(name, count);
    }
}
