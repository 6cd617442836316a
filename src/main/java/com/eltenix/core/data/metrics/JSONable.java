/*
 * Contract for objects that render themselves as an org.json JSONObject.
 */
package com.eltenix.core.data.metrics;

import org.json.JSONObject;

public interface JSONable {
    JSONObject toJSON();
}
