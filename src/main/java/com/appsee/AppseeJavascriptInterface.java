/*
 * Exposes static bridge methods that forward calls from page script straight to the matching
 * Appsee static methods, so web content can add events and screen actions, pause or resume
 * recording, and set user, location and third-party identifiers. Only the two-argument addEvent
 * does work of its own: it turns a JSON string into a map before forwarding.
 */
package com.appsee;

import android.webkit.JavascriptInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AppseeJavascriptInterface
{
    // Methods exposed to JavaScript in a WebView; each needs the @JavascriptInterface annotation.
    @JavascriptInterface
    public static void addEvent(String eventName)
    {
        Appsee.addEvent(eventName);
    }

    @JavascriptInterface
    public static void addEvent(String eventName, String params)
    {
        try
        {
            // Parses the JSON text sent from script, e.g. {"price":3}, and converts it into a
            // key-to-value map for the map-taking addEvent.
            Map<String, Object> paramsDic = JsonUtils.toMap(new JSONObject(params));
            Appsee.addEvent(eventName, paramsDic);
        }
        catch (JSONException jse)
        {
            // Malformed JSON is logged and the event is dropped rather than sent without
            // parameters.
            AppseeLog.log(3, "Cannot deserialize event's json parameters");
        }
    }

    @JavascriptInterface
    public static void addScreenAction(String actionType)
    {
        Appsee.addScreenAction(actionType);
    }

    @JavascriptInterface
    public static String generate3rdPartyId(String partnerName, boolean addSessionId)
    {
        // The returned string goes back to the calling script as the method's result.
        return Appsee.generate3rdPartyId(partnerName, addSessionId);
    }

    @JavascriptInterface
    public static void pause()
    {
        Appsee.pause();
    }

    @JavascriptInterface
    public static void resume()
    {
        Appsee.resume();
    }

    @JavascriptInterface
    public static void set3rdPartyId(String partnerName, String sessionId, boolean isUrl)
    {
        Appsee.set3rdPartyId(partnerName, sessionId, isUrl);
    }

    @JavascriptInterface
    public static void setLocation(double dLatitude, double dLongitude, float dAltitude, float dAccuracy)
    {
        Appsee.setLocation(dLatitude, dLongitude, dAltitude, dAccuracy);
    }

    @JavascriptInterface
    public static void setLocationDescription(String description)
    {
        Appsee.setLocationDescription(description);
    }

    @JavascriptInterface
    public static void setUserId(String userId)
    {
        Appsee.setUserId(userId);
    }

    @JavascriptInterface
    public static void startScreen(String screenName)
    {
        Appsee.startScreen(screenName);
    }
}
