/*
 * Helpers that move data between org.json types and Java collections. They make shallow copies and
 * merges of JSONObject, convert arrays and objects recursively into lists and maps, and serialize
 * iterables while holding their lock. decodeString is a separate character decoder.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    /**
     * A shallow copy: nested arrays and objects are the same instances in both results.
     */
    static JSONObject copy(final JSONObject obj) throws JSONException {
        return JsonUtils.copyExcept(obj, (String[]) null);
    }

    public static <T extends JSONObject> JSONArray toJsonArray(final Iterable<T> obj) throws JSONException {
        final JSONArray jsonCopy = new JSONArray();
        // Locks the iterable itself, so only writers that lock the same collection are held off
        // while it is read.
        synchronized (obj) {
            Iterator<T> iterator = obj.iterator();
            while (iterator.hasNext()) {
                final T item = iterator.next();
                jsonCopy.put(item);
            }
            return jsonCopy;
        }
    }

    static <T> List<T> toList(final JSONArray array) throws JSONException {
        // A null array gives an empty list, whereas toMap fails on keys() for a null object.
        if (array == null) {
            return new ArrayList<T>();
        }
        final List<T> list = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            Object value = array.get(i);
            // Nested values are converted recursively. JSONObject.NULL is neither type and is kept
            // as is.
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add((T) value);
        }
        return list;
    }

    static Map<String, Object> toMap(final JSONObject object) throws JSONException {
        final Map<String, Object> map = new HashMap<String, Object>();
        final Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Writes into merged itself and returns it, and a key present in both takes toBeMerged's
     * value. If either argument is null, merged comes back unchanged.
     */
    static JSONObject merge(final JSONObject merged, final JSONObject toBeMerged) throws JSONException {
        if (merged == null || toBeMerged == null) {
            return merged;
        }
        final Iterator<String> iterator = toBeMerged.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            merged.put(key, toBeMerged.get(key));
        }
        return merged;
    }

    /**
     * For keys a, b and c with excluded "b", the copy holds a and c. A null excluded list copies
     * every key.
     */
    static JSONObject copyExcept(final JSONObject obj, final String... excluded) throws JSONException {
        if (obj == null) {
            return null;
        }
        final Set<String> excludedKeys = new HashSet<String>();
        if (excluded != null) {
            Collections.addAll(excludedKeys, excluded);
        }
        final JSONObject jsonCopy = new JSONObject();
        final Iterator keysItr = obj.keys();
        while (keysItr.hasNext()) {
            final String key = (String) keysItr.next();
            if (!excludedKeys.contains(key)) {
                jsonCopy.put(key, obj.get(key));
            }
        }
        return jsonCopy;
    }

    static <T extends JsonSource> JSONArray serializeAll(final Iterable<T> obj) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        synchronized (obj) {
            final Iterator<T> iterator = obj.iterator();
            while (iterator.hasNext()) {
                final T item = iterator.next();
                jsonArray.put(item.toJson());
            }
            return jsonArray;
        }
    }

    // XOR-decodes from the end, alternating the keys '5' and 'r'
    public static String decodeString(String enc) {
        final int length = enc.length();
        char[] result = new char[length];
        // The last character always uses '5': for length 3, index 2 uses '5', 1 uses 'r' and 0
        // uses '5', and the inner check ends odd lengths.
        for (int i = length - 1; i >= 0; --i) {
            result[i] = (char) (enc.charAt(i) ^ '5');
            if (--i < 0) {
                break;
            }
            result[i] = (char) (enc.charAt(i) ^ 'r');
        }
        return new String(result);
    }
}
