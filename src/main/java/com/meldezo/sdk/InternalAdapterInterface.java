package com.meldezo.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the ad SDK core asks of an ad network adapter: the request info it sends for each ad type,
 * the loading of full-screen ads, and the adapter's logging.
 */
public abstract class InternalAdapterInterface {

    @NonNull
    public abstract JSONArray getInterstitialRequestInfo(@NonNull JSONObject data);

    @NonNull
    public abstract JSONArray getRewardedVideoRequestInfo(@NonNull JSONObject data);

    public abstract void loadInterstitial(@NonNull Activity activity, JSONObject data, FullScreenAdListener listener);

    public abstract void loadRewardedVideo(@NonNull Activity activity, JSONObject data, FullScreenAdListener listener);

    public abstract void setLogging(boolean enable);
}
