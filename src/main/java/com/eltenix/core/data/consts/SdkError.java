/*
 * Pairs an int code with a message describing an SDK error.
 */
package com.eltenix.core.data.consts;

/**
 * Error in SDK
 */
public class SdkError {
    private int    errorCode;
    private String message;

    public SdkError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** Error code */
    public int getErrorCode() {

        return errorCode;
    }

    /** Error in human readable format */
    public String getMessage() {

        return message;
    }

    @Override
    public String toString() {

        // Example: code 5 with message "x" gives "Code: 5 Message: x".
        return "Code: " + errorCode + " Message: " + message;
    }
}
