/*
 * Holds the result of one HTTP call: the status code, the body text, and an optional redirect URL
 * that CoreAsyncTask sets afterwards when the request asked for it. CoreAsyncTask returns code 0
 * with an empty message for any failure, and CODE_OK lets callers compare against 200.
 */
package com.eltenix.core.network;

import com.eltenix.core.utils.log.CoreLog;

/**
 * The Class Response.
 */
public class Response {

    /** Logs tag. */
    public static final String TAG = Response.class.getSimpleName();

    /** OK response constant. */
    public static final int CODE_OK = 200;

    /** HTTP response code. */
    private int responseCode;

    /** The response message. */
    private String responseMessage;

    /**
     * Gets the redirect URL.
     *
     * @return the redirect URL
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** The redirect url. */
    private String redirectUrl;

    /**
     * Instantiates a new response.
     *
     * @param responseCode the response code
     * @param responseMessage the response message
     */
    public Response(int responseCode, String responseMessage) {
        super();
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        // Every Response logs its code when it is built, including the code-0 failure ones.
        CoreLog.d("ElteNix", "Request send. Code: " + responseCode);
    }

    /**
     * Gets the response code.
     *
     * @return the response code
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the response message.
     *
     * @return the response message
     */
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Sets the redirect URL.
     *
     * @param redirectUrl
     *            the new redirect URL
     */
    public void setRedirectUrl(String redirectUrl) {
        // Stays null unless set; CoreAsyncTask passes the Location header, which is null when the
        // reply has none.
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String toString() {
        return "Code: " + responseCode + " Message: " + responseMessage;
    }
}
