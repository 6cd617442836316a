/*
 * The SDK configuration that the server hands out: send interval, events limit, session delay,
 * custom event parameter limit, ignored People keys and disabled metric codes, together with the
 * worker URL the metrics go to and the config version that was received. SDKClient saves it as
 * the NetworkStorage file under the application key, so a start without the server uses the
 * last configuration, or the defaults below on a first run.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashSet;

public class NetworkStorage implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "NetworkStorage";

    private String workerUrl;
    private String configVersion;
    private long sendInterval = 60000L;
    private int eventsLimit = 10;
    private long sessionDelayLimit = 20L;
    private int maxEventParamsCount = 10;
    private HashSet<String> ignoredKeys = new HashSet<String>();
    private HashSet<String> disabledMetrics = new HashSet<String>();

    public NetworkStorage() {
    }

    /**
     * Takes the values present in the server's config; absent keys keep the current values.
     */
    public void applyConfig(JSONObject config) {
        configVersion = config.optString("configVersion", configVersion);
        sendInterval = config.optLong("sendInterval", sendInterval);
        eventsLimit = config.optInt("eventsLimit", eventsLimit);
        sessionDelayLimit = config.optLong("sessionDelay", sessionDelayLimit);
        maxEventParamsCount = config.optInt("eventParamsLimit", maxEventParamsCount);
        ignoredKeys = readSet(config.optJSONArray("ignoredKeys"), ignoredKeys);
        disabledMetrics = readSet(config.optJSONArray("disabledMetrics"), disabledMetrics);
    }

    private static HashSet<String> readSet(JSONArray array, HashSet<String> fallback) {
        if (array == null) {
            return fallback;
        }
        HashSet<String> result = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    public boolean allowsMetric(Metric metric) {
        return !disabledMetrics.contains(metric.getMetricCode());
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public int getEventsLimit() {
        return eventsLimit;
    }

    public int getMaxEventParamsCount() {
        return maxEventParamsCount;
    }

    /**
     * In milliseconds.
     */
    public long getSendInterval() {
        return sendInterval;
    }

    /**
     * In seconds.
     */
    public long getSessionDelayLimit() {
        return sessionDelayLimit;
    }

    public String getWorkerUrl() {
        return workerUrl;
    }

    public boolean isIgnored(String peopleKey) {
        return ignoredKeys.contains(peopleKey);
    }

    public void setWorkerUrl(String workerUrl) {
        this.workerUrl = workerUrl;
    }
}
