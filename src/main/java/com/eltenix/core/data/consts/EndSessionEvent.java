/*
 * Lists the reasons a session ends, each tied to a fixed numeric code.
 */
package com.eltenix.core.data.consts;

/**
 * Reasons to end session
 */
public enum EndSessionEvent {
    /** Sleep event */
    Suspended(1),
    /** When application was closed */
    Closed(2),
    /** When application was terminated */
    Terminated(3);

    private int reasonCode;

    EndSessionEvent(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * The code is set explicitly as 1 to 3, not taken from the ordinal, so reordering the
     * constants keeps their codes.
     */
    public int getReasonCode() {
        return reasonCode;
    }
}
