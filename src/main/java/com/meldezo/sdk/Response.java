/*
 * Holds the outcome of a server reply: tracking URLs, display manager name, winner identifier and
 * price read from the reply headers, plus a JSON body passed in by the caller. Every header field
 * is read once in the constructor through getHeaderValue and only price is non-final; callers read
 * values through package-level getters and can check isValid first.
 */
package com.meldezo.sdk;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Response {

    static final String ERROR_UNKNOWN_NETWORK_IN_RESPONSE = "1001 ";
    static final String ERROR_CLICK_REQUEST_ERROR = "1002";
    static final String ERROR_FINISH_REQUEST_ERROR = "1003";
    static final String ERROR_FILL_REQUEST_ERROR = "1004";
    static final String ERROR_IMPRESSION_REQUEST_ERROR = "1001";

    private static final String HEADER_DISPLAY_MANAGER = "X-Appodeal-Displaymanager";
    private static final String HEADER_PRICE = "X-Appodeal-Price";
    private static final String HEADER_WINNER_ID = "X-Appodeal-Identifier";

    @VisibleForTesting
    static final String HEADER_CLICK_URL = "X-Appodeal-Url-Click";
    @VisibleForTesting
    static final String HEADER_FILL_URL = "X-Appodeal-Url-Fill";
    @VisibleForTesting
    static final String HEADER_ERROR_URL = "X-Appodeal-Url-Error";
    @VisibleForTesting
    static final String HEADER_IMPRESSION_URL = "X-Appodeal-Url-Impression";
    @VisibleForTesting
    static final String HEADER_FINISH_URL = "X-Appodeal-Url-Finish";

    private final String displayManagerName;

    private final String clickUrl;
    private final String fillUrl;
    private final String errorUrl;
    private final String impressionUrl;
    private final String finishUrl;

    private final JSONObject extraData;
    private final String winnerId;
    private double price;


    /**
     * A header missing from the map leaves its field null, while price instead falls back to 0.0.
     */
    Response(Map<String, List<String>> headers, JSONObject extraData) {
        displayManagerName = getHeaderValue(headers, HEADER_DISPLAY_MANAGER);

        clickUrl = getHeaderValue(headers, HEADER_CLICK_URL);
        impressionUrl = getHeaderValue(headers, HEADER_IMPRESSION_URL);
        fillUrl = getHeaderValue(headers, HEADER_FILL_URL);
        finishUrl = getHeaderValue(headers, HEADER_FINISH_URL);
        errorUrl = getHeaderValue(headers, HEADER_ERROR_URL);

        winnerId = getHeaderValue(headers, HEADER_WINNER_ID);

        // Price arrives as text: "1.25" parses to 1.25, while "abc" throws NumberFormatException,
        // which is logged and leaves price at 0.0; a null or empty value also gives 0.0, without
        // logging.
        String headerPriceValue = getHeaderValue(headers, HEADER_PRICE);
        if (!TextUtils.isEmpty(headerPriceValue)) {
            try {
                price = Double.valueOf(headerPriceValue);
            } catch (NumberFormatException nfe) {
                price = 0.0d;
                Log.e("MeldeZo-Response", "", nfe);
            }
        } else {
            price = 0.0d;
        }

        this.extraData = extraData;
    }

    /**
     * Keys are matched exactly as written in the map, and only the first value of a repeated
     * header is used; a present key is assumed to map to a non-empty list.
     */
    private String getHeaderValue(Map<String, List<String>> headers, String key) {
        return headers.containsKey(key) ? headers.get(key).get(0) : null;
    }

    String getClickUrl() {
        return clickUrl;
    }

    String getDisplayManagerName() {
        return displayManagerName;
    }

    String getErrorUrl() {
        return errorUrl;
    }

    JSONObject getExtraData() {
        return extraData;
    }

    String getFillUrl() {
        return fillUrl;
    }

    String getFinishUrl() {
        return finishUrl;
    }

    String getImpressionUrl() {
        return impressionUrl;
    }

    double getPrice() {
        return price;
    }

    public String getWinnerId() {
        return winnerId;
    }

    /**
     * A reply counts as usable only when a JSON body was supplied; the header values play no part
     * in this check.
     */
    boolean isValid() {
        return extraData != null;
    }
}
