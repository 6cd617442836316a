/*
 * Callback that hands one id string to its implementer.
 */
package com.eltenix.core.utils;

public interface OnGetUdid {
    public void onGet(String id);
}
