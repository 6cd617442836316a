/*
 * Lists the outcomes of checking a timestamp hash, including local and server-side failures.
 */
package com.eltenix.cheat.consts;

public enum VerifyStatus {
    /**
     * Sunny and mild
     */
    Valid,

    /**
     * Invalid timestamp hash
     */
    Invalid,

    /**
     * Internal error
     */
    InternalError,

    /**
     * Error on the server side
     */
    ServerError
}
