/*
 * Holds only a logging tag built from the simple class name.
 */
package com.eltenix.core.logic.session;

public class BuildNumber {

    /** Logs tag. */
    private static final String TAG = BuildNumber.class.getSimpleName();
}
