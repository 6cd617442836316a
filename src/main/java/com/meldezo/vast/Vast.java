/*
 * Adapts VAST video ads to the SDK's adapter contract: it builds the request description sent for
 * interstitial and rewarded requests, starts loading a full-screen ad from server settings, and
 * switches the VAST library's logging. Interstitial and rewarded paths share the same helpers and
 * differ only in the Video.Type passed to VastInterstitial.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meldezo.sdk.FullScreenAdListener;
import com.meldezo.sdk.InternalAdapterInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.util.Video;

public class Vast extends InternalAdapterInterface {

    /**
     * Missing keys do not fail here: optString gives an empty string, optInt 0 and optBoolean
     * false, so an absent close_time becomes 0 and an absent autoclose becomes false.
     */
    private void loadFullScreenAd(@NonNull Activity activity, JSONObject data, FullScreenAdListener listener, Video.Type type) {
        String creative = data.optString("creative");
        int closeTime = data.optInt("close_time");
        boolean autoClose = data.optBoolean("autoclose");
        new VastInterstitial(creative, closeTime, autoClose, type, listener).load(activity);
    }

    /**
     * Produces displaymanager "vast", displaymanager_ver "2.0" and a nested object holding the
     * settings' id and ecpm; if either is missing or ecpm is not numeric, getString or getDouble
     * throws and the method returns null.
     */
    @Nullable
    private JSONObject getRequestInfoFromSettings(JSONObject data) {
        JSONObject requestInfo;
        try {
            requestInfo = new JSONObject();
            requestInfo.put("displaymanager", "vast");
            requestInfo.put("displaymanager_ver", "2.0");
            JSONObject appodeal = new JSONObject();
            appodeal.put("id", data.getString("id"));
            appodeal.put("ecpm", data.getDouble("ecpm"));
            requestInfo.put("appodeal", appodeal);
        } catch (JSONException e) {
            Log.e("Meldezo-Vast", e.getMessage());
            requestInfo = null;
        }
        return requestInfo;
    }

    @Override
    @NonNull
    public JSONArray getInterstitialRequestInfo(@NonNull JSONObject data) {
        // Returns a one-element array on success and an empty array when the settings lack a
        // usable id or ecpm, never null.
        JSONArray requestInfo = new JSONArray();
        JSONObject settings = getRequestInfoFromSettings(data);
        if (settings != null) {
            requestInfo.put(settings);
        }
        return requestInfo;
    }

    @Override
    @NonNull
    public JSONArray getRewardedVideoRequestInfo(@NonNull JSONObject data) {
        JSONArray requestInfo = new JSONArray();
        JSONObject settings = getRequestInfoFromSettings(data);
        if (settings != null) {
            requestInfo.put(settings);
        }
        return requestInfo;
    }

    @Override
    public void loadInterstitial(@NonNull Activity activity, JSONObject data, FullScreenAdListener listener) {
        loadFullScreenAd(activity, data, listener, Video.Type.NON_REWARDED);
    }

    @Override
    public void loadRewardedVideo(@NonNull Activity activity, JSONObject data, FullScreenAdListener listener) {
        loadFullScreenAd(activity, data, listener, Video.Type.REWARDED);
    }

    @Override
    public void setLogging(boolean enable) {
        if (enable) {
            VASTLog.setLoggingLevel(VASTLog.LOG_LEVEL.verbose);
        } else {
            VASTLog.setLoggingLevel(VASTLog.LOG_LEVEL.none);
        }
    }
}
