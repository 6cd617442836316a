/*
 * Tests that Response reads an ad's display manager, tracking URLs, winner id and price from HTTP
 * response headers, using header names built from the prefix Response's own constants use.
 * Response also keeps the extra JSON it is given, and with no headers it reports no ad and a price
 * of zero.
 */
package com.meldezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    /** The ad network's header prefix, as Response's own header names give it. */
    private static final String PREFIX =
            Response.HEADER_CLICK_URL.substring(0, Response.HEADER_CLICK_URL.indexOf("Url-"));

    /**
     * Takes names and values in alternating pairs and wraps each value in a one-element list,
     * matching the multi-valued header map Response reads. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException at i + 1, and a repeated name keeps its last value.
     */
    private static Map<String, List<String>> headers(String... namesAndValues) {
        Map<String, List<String>> headers = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            headers.put(namesAndValues[i], Collections.singletonList(namesAndValues[i + 1]));
        }
        return headers;
    }

    @Test
    public void readsTheAdFromHeaders() {
        Map<String, List<String>> headers = headers(
                PREFIX + "Displaymanager", "vast",
                Response.HEADER_CLICK_URL, "https://ads.test/click",
                Response.HEADER_FILL_URL, "https://ads.test/fill",
                Response.HEADER_ERROR_URL, "https://ads.test/error",
                Response.HEADER_IMPRESSION_URL, "https://ads.test/impression",
                Response.HEADER_FINISH_URL, "https://ads.test/finish",
                PREFIX + "Identifier", "winner-3",
                PREFIX + "Price", "1.25");
        // Gives the click URL two values, so the assertion below shows that only the first value
        // of a header is read.
        headers.put(Response.HEADER_CLICK_URL, Arrays.asList("https://ads.test/click", "https://ads.test/other"));
        JSONObject extra = new JSONObject();

        Response response = new Response(headers, extra);

        assertEquals("vast", response.getDisplayManagerName());
        assertEquals("https://ads.test/click", response.getClickUrl());
        assertEquals("https://ads.test/fill", response.getFillUrl());
        assertEquals("https://ads.test/error", response.getErrorUrl());
        assertEquals("https://ads.test/impression", response.getImpressionUrl());
        assertEquals("https://ads.test/finish", response.getFinishUrl());
        assertEquals("winner-3", response.getWinnerId());
        assertEquals(1.25, response.getPrice(), 0.0);
        // assertSame, not assertEquals: the response holds the very JSONObject it was given.
        assertSame(extra, response.getExtraData());
        assertTrue(response.isValid());
    }

    @Test
    public void missingEmptyOrBadPriceGivesZero() {
        // No headers and null extra data: each ad header reads as null, the price as 0, and the
        // response is not valid.
        Response missing = new Response(headers(), null);
        assertEquals(0.0, missing.getPrice(), 0.0);
        assertNull(missing.getClickUrl());
        assertFalse(missing.isValid());

        // An empty price and a non-numeric one both fall back to 0 rather than throwing.
        assertEquals(0.0, new Response(headers(PREFIX + "Price", ""), null).getPrice(), 0.0);
        assertEquals(0.0, new Response(headers(PREFIX + "Price", "abc"), null).getPrice(), 0.0);
    }
}
