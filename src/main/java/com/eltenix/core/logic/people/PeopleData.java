/*
 * Stores one user's profile properties in a concurrent map and keeps a list of keys changed since
 * they were last reported. The mutators set, append, union, increment and remove each skip empty
 * or ignored keys, apply their change, then record the key in changedKeys. set and increment
 * type-check the predefined keys listed in PROPERTY_KEYS. buildChangesMetric turns the pending
 * keys into a PeopleMetric and drains them. clear wipes everything except the cheater flag.
 */
package com.eltenix.core.logic.people;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeopleData implements Serializable {
    private static final long serialVersionUID = 0;
    /**
     * The index of each key must line up with the same index in DEFAULT_VALUES and with the cases
     * in matchesType, so all three have to be reordered together; DEFAULT_VALUES is used here only
     * for the type name in the rejection log.
     */
    public static final String[] PROPERTY_KEYS = {
            "name", "email", "phone", "photo", "age", "gender", "cheater"
    };
    private static final Object[] DEFAULT_VALUES = {
            "", "", "", "", 0, Gender.Unknown, false
    };

    /**
     * Being a ConcurrentHashMap, it holds no null values, so absent and removed keys both read
     * back as null.
     */
    private ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
    /**
     * Keys are recorded in change order and may repeat; a key set twice before a report appears
     * twice until buildChangesMetric drains it.
     */
    private CopyOnWriteArrayList<String> changedKeys = new CopyOnWriteArrayList<String>();

    /**
     * index is the key's position in PROPERTY_KEYS: 0 to 3 are the string properties, 4 is age, 5
     * is gender and 6 is cheater.
     */
    private boolean matchesType(Object o, int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                return o instanceof String;
            case 4:
                return o instanceof Integer;
            case 5:
                return o instanceof Gender;
            case 6:
                return o instanceof Boolean;
            default:
                return true;
        }
    }

    /**
     * Keys match case-insensitively, so "AGE" is checked as age but stored under "AGE"; keys
     * outside PROPERTY_KEYS always pass.
     */
    private boolean isValid(String key, Object value) {
        for (int i = 0; i < PROPERTY_KEYS.length; i++) {
            if (PROPERTY_KEYS[i].equalsIgnoreCase(key) && !matchesType(value, i)) {
                CoreLog.i("ElteNix", "Key '" + key + "' must be a '" + DEFAULT_VALUES[i].getClass().getSimpleName() + "' type");
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a key is ignored is decided by the client's network storage, not by this class.
     */
    private boolean isIgnored(String key) {
        if (SDKClient.getInstance().getNetworkStorage().isIgnored(key)) {
            CoreLog.i("ElteNix", "Key '" + key + "' was ignored");
            return true;
        }
        return false;
    }

    /**
     * key must be non-null, since its length is read directly.
     */
    private boolean isKeyNotEmpty(String key) {
        if (key.length() == 0) {
            CoreLog.i("ElteNix", "Key can't be empty");
            return false;
        }
        return true;
    }

    /**
     * The widest operand type wins in the order Double, Float, Long, int, so 2 + 1.5 gives the
     * Double 3.5; Short and Byte are summed as int, and int sums wrap on overflow.
     */
    public Object addNumbers(Object obj1, Object obj2) {
        if (!(obj1 instanceof Number && obj2 instanceof Number)) {
            CoreLog.e("ElteNix", "invalid operands for mathematical operator [+]");
        } else {
            if (obj1 instanceof Double || obj2 instanceof Double)
                return ((Number) obj1).doubleValue() + ((Number) obj2).doubleValue();
            if (obj1 instanceof Float || obj2 instanceof Float)
                return ((Number) obj1).floatValue() + ((Number) obj2).floatValue();
            if (obj1 instanceof Long || obj2 instanceof Long)
                return ((Number) obj1).longValue() + ((Number) obj2).longValue();
            return ((Number) obj1).intValue() + ((Number) obj2).intValue();

        }
        // For non-numeric operands the first operand is returned unchanged after logging.
        return obj1;
    }

    /**
     * Returns the stored object as is; for gender that is its reason code rather than the enum,
     * and null when the key is absent.
     */
    public Object get(String key) {
        return data.get(key);
    }

    /**
     * Every non-empty key is recorded as changed even if it was never set, so the next metric
     * reports it with the removal marker.
     */
    public void remove(List<String> keys) {
        boolean changed = false;
        for (String key : keys) {
            if (!isKeyNotEmpty(key)) {
                continue;
            }
            data.remove(key);
            changedKeys.add(key);
            changed = true;
        }
        if (changed) {
            CoreLog.i("ElteNix", "User data was successfully removed from user profile");
        }
    }

    /**
     * Each entry must have a non-empty key, pass the type check for predefined keys and not be
     * ignored; entries that fail any check are skipped without stopping the rest.
     */
    public void set(Map<String, Object> hashMap) {
        boolean changed = false;
        for (Map.Entry<String, Object> pair : hashMap.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();
            if (!isKeyNotEmpty(key) ||
                    !isValid(key, value) ||
                    isIgnored(key))
                continue;
            // A Gender is stored as its reason code, which is how readers of get("gender") decode
            // it.
            if (value instanceof Gender)
                data.put(key, ((Gender) pair.getValue()).getReasonCode());
            else
                data.put(key, pair.getValue());
            changed = true;
            changedKeys.add(key);
            CoreLog.d("ElteNix", "\tSet '" + key + "' with value '" + pair.getValue() + "'");
        }
        if (changed) {
            CoreLog.i("ElteNix", "User data was set successfully");
        }
    }


    public boolean hasChanges() {
        return changedKeys.size() > 0;
    }

    /**
     * The cheater value is read before the map is wiped so it can be put back afterwards.
     */
    public void clear() {
        Object value = data.get("cheater");
        int level = SDKClient.getInstance().getUserManager().getCurrentLevel();
        // A PeopleMetric built from null is queued for the current level, but only when something
        // was stored.
        if (data.size() > 0)
            SDKClient.getInstance().addMetric(level, new PeopleMetric(null));
        data.clear();
        changedKeys.clear();
        // the cheater flag survives clearing
        if (value != null) {
            data.put("cheater", value);
            changedKeys.add("cheater");
            // changedKeys was just cleared, so this metric carries only the restored cheater key.
            SDKClient.getInstance().addMetric(level, buildChangesMetric());
        }
        CoreLog.i("ElteNix", "All user data was successfully cleared");
    }

    public void append(Map<String, Object> hashMap) {
        boolean changed = false;
        for (Map.Entry<String, Object> pair : hashMap.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();

            if (!isKeyNotEmpty(key) ||
                    isIgnored(key))
                continue;
            // A key with no value starts as an empty ArrayList, so the first append to it creates
            // a list.
            Object oldValue = data.get(key);
            if (oldValue == null) {
                oldValue = new ArrayList();
                data.put(key, oldValue);
            }
            if (oldValue instanceof Collection) {
                try {
                    if (value instanceof Collection)
                        ((Collection) oldValue).addAll((Collection) value);
                    else
                        ((Collection) oldValue).add(value);
                } catch (Exception e) {
                    // For example, a collection stored through set that refuses additions lands
                    // here; the key is then not marked as changed.
                    CoreLog.e("ElteNix", "", e);
                    continue;
                }
            } else {
                CoreLog.i("ElteNix", "Type mismatch. The value of property to append with must be Collection.");
                continue;
            }

            changed = true;
            changedKeys.add(key);
        }
        if (changed) {
            CoreLog.i("ElteNix", "User data was appended successfully");
        }
    }

    public PeopleMetric buildChangesMetric() {
        if (changedKeys.size() > 0) {
            HashMap<String, Object> changesMap = new HashMap<String, Object>();
            for (String key : changedKeys) {
                // Removed keys have no value in the map, so they are reported with this marker
                // string.
                changesMap.put(key, data.get(key) == null ? "[eltenix_null]" : data.get(key));
            }
            PeopleMetric metric = new PeopleMetric(changesMap);
            // Removing the reported keys here means each change goes into one metric only, while
            // keys changed meanwhile wait for the next. The method returns null when nothing
            // changed.
            changedKeys.removeAll(changesMap.keySet());
            return metric;
        } else
            return null;
    }

    public void union(Map<String, Object> hashMap) {
        if (hashMap == null)
            return;
        boolean changed = false;
        for (Map.Entry<String, Object> pair : hashMap.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();
            // Unlike the other mutators, empty keys are skipped here without a log message.
            if (key.isEmpty() || isIgnored(key))
                continue;
            Object oldValue = data.get(key);
            if (oldValue == null) {
                // A new key takes the given collection as is, duplicates included, so a union of
                // [b, b] on an absent key stores [b, b].
                if (value instanceof Collection) {
                    changed = true;
                    // A mutable copy is stored, so later unions neither fail on an immutable
                    // collection nor change the caller's own.
                    data.put(key, new ArrayList((Collection) value));
                    changedKeys.add(key);
                } else {
                    changed = true;
                    data.put(key, new ArrayList(Collections.singletonList(value)));
                    changedKeys.add(key);
                }
                continue;
            }
            if (oldValue instanceof Collection) {
                if (value instanceof Collection)
                    for (Object o : (Collection) value) {
                        if (!((Collection) oldValue).contains(o)) {
                            ((Collection) oldValue).add(o);
                            changedKeys.add(key);
                            changed = true;
                        }
                    }
                else {
                    if (!((Collection) oldValue).contains(value)) {
                        ((Collection) oldValue).add(value);
                        changedKeys.add(key);
                        changed = true;
                    }
                }
            } else {
                CoreLog.i("ElteNix", "Type mismatch. The value of property to union with must be Collection.");
                continue;
            }
        }
        if (changed) {
            CoreLog.i("ElteNix", "User data was union successfully");
        }
    }

    public void increment(Map<String, Number> hashMap) {
        int changedCount = 0;
        for (Map.Entry<String, Number> pair : hashMap.entrySet()) {
            String key = pair.getKey();

            if (!isKeyNotEmpty(key) || isIgnored(key))
                continue;

            Number value = pair.getValue();
            if (value == null) {
                CoreLog.i("ElteNix", "Increment value can't be null");
                continue;
            }

            Object oldValue = data.get(key);
            if (oldValue == null) {
                // A missing key counts as 0, so incrementing an absent key by 5 stores the Integer
                // 5.
                oldValue = 0;
            } else if (!(oldValue instanceof Number)) {
                CoreLog.i("ElteNix", "The property value you want to increment is not a Number.");
                continue;
            }

            // Both operands are Numbers at this point, so addNumbers always returns a sum here.
            Number newValue = (Number) addNumbers(oldValue, value);
            // The sum is re-checked because widening can change its type: an Integer age of 30
            // plus 1L gives the Long 31, which fails the Integer check, so age stays 30.
            if (!isValid(key, newValue))
                continue;
            data.put(key, newValue);
            changedKeys.add(key);
            changedCount++;
            CoreLog.d("ElteNix", "\tnew value '" + key + "' is " + newValue);
        }
        if (changedCount > 0) {
            CoreLog.i("ElteNix", "User data was successfully incremented");
        }
    }
}
