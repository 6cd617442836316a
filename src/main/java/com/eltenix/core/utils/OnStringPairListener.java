/*
 * Callback that receives two string values in a single onResult call.
 */
package com.eltenix.core.utils;

public interface OnStringPairListener {
    public void onResult(String object1, String object2);
}
