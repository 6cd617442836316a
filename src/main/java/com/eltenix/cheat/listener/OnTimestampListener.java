package com.eltenix.cheat.listener;

/**
 * Timestamp getter callback
 */
public interface OnTimestampListener {

    /**
     * Timestamp getter callback
     * 
     * @param timestamp current timestamp
     */
    void onTimestamp(long timestamp);

}
