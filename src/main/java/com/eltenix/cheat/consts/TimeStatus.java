package com.eltenix.cheat.consts;

/**
 * Represents a set of possible time check status
 */
public enum TimeStatus {

    /**
     * Peace and tumbleweeds 
     */
    Valid,

    /**
     * Time traveller, we are ahead
     */
    Forward,

    /**
     * You monkeywrench! Turn back time!
     */
    Rewind
}
