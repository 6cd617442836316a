/*
 * Callback that receives a string result together with a success flag.
 */
package com.eltenix.core.utils;

public interface OnStringBoolListener {
    public void onResult(String object, boolean success);
}
