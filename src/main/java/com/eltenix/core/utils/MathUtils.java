/*
 * Rounds a double to a given number of decimal places.
 */
package com.eltenix.core.utils;

public class MathUtils {
    public static double roundTo(double number, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }
        // For example, roundTo(1.2367, 2) gives factor 100, rounds 123.67 to 124 and returns 1.24.
        long factor = (long) Math.pow(10, scale);
        double value = number * factor;
        return ((double) Math.round(value)) / factor;
    }

}
