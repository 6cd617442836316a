/*
 * Base analytics event holding a display name, a short code and a map of parameters. Values go in
 * through addParameter, which drops nulls and URL-encodes strings. They come out through toJSON,
 * which writes every stored parameter under its key. Subclasses that need a fixed set or order of
 * keys override toJSON and call addValueIfConsist for each key. isFastSend classifies the event by
 * matching its code against MetricConsts.fastSendMetrics.
 */
package com.eltenix.core.data.metrics;

import com.eltenix.core.utils.encoding.UrlEncoder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metric implements JSONable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TAG = Metric.class.getSimpleName();
    protected static final String TIMESTAMP_KEY = "timestamp";
    public static final String IN_PROGRESS_KEY = "inProgress";


    private String code;

    protected String name;
    /**
     * Never holds null values, because addParameter skips them; adding a repeated key replaces the
     * earlier value.
     */
    private HashMap<String, Object> parameters;

    protected Metric() {
        parameters = new HashMap<String, Object>();
    }

    protected Metric(String name, String code) {
        this.name = name;
        this.code = code;
        this.parameters = new HashMap<String, Object>();
    }

    public void addParameter(String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                // If encoding throws, value keeps the original string, so it is stored unencoded.
                try {
                    value = UrlEncoder.encodeQuietly(value.toString(), "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                parameters.put(key, value);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns false and leaves json untouched when the key is absent. Collections are wrapped in a
     * JSONArray and other values go in as they are. A JSONException from put reaches the caller.
     */
    protected boolean addValueIfConsist(String key, JSONObject json) throws JSONException {
        Object value = parameters.get(key);
        if (value != null) {
            if (value instanceof Collection) {
                json.put(key, new JSONArray((Collection) value));
            } else {
                json.put(key, value);
            }
            return true;
        }
        return false;
    }

    public String getMetricCode() {
        return code;
    }

    public String getMetricName() {
        return name;
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * Example: code "rp" is in the list and yields true, while "ip" is not and yields false.
     */
    public boolean isFastSend() {
        return Arrays.asList(MetricConsts.fastSendMetrics).contains(code);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        // An exception on one key ends the loop, so the returned object may hold only some of the
        // parameters.
        try {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                addValueIfConsist(entry.getKey(), result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "Metric{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
