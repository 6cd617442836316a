package com.example.app;

import android.app.Activity;
import android.os.Bundle;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;
import com.meldezo.vast.Vast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's screen that plays the ad SDK core's part: it loads a VAST interstitial through the
 * adapter and shows it as soon as it is loaded, logging what its listener receives.
 */
public class ExampleActivity extends Activity implements FullScreenAdListener {

    private static final String CREATIVE = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine>"
            + "<AdSystem>Example</AdSystem><AdTitle>Example ad</AdTitle><Creatives><Creative><Linear>"
            + "<Duration>00:00:15</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + "<![CDATA[https://example.com/ad.mp4]]></MediaFile></MediaFiles>"
            + "<VideoClicks><ClickThrough><![CDATA[https://example.com/landing]]></ClickThrough></VideoClicks>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vast vast = new Vast();
        vast.setLogging(true);
        try {
            JSONObject ad = new JSONObject().put("creative", CREATIVE).put("close_time", 5).put("autoclose", false);
            vast.loadInterstitial(this, ad, this);
        } catch (JSONException e) {
            log("could not build the ad: " + e.getMessage());
        }
    }

    private void log(String line) {
        System.out.println("ExampleActivity: " + line);
    }

    @Override
    public void onFullScreenAdLoaded(FullScreenAd fullScreenAd) {
        log("ad loaded, showing it");
        fullScreenAd.show(this);
    }

    @Override
    public void onFullScreenAdFailedToLoad(AdError error) {
        log("ad failed to load: " + error);
    }

    @Override
    public void onFullScreenAdShown() {
        log("ad shown");
    }

    @Override
    public void onFullScreenAdFailedToShow(AdError error) {
        log("ad failed to show: " + error);
    }

    @Override
    public void onFullScreenAdClicked() {
        log("ad clicked");
    }

    @Override
    public void onFullScreenAdCompleted() {
        log("ad completed");
    }

    @Override
    public void onFullScreenAdClosed(boolean isCompleted) {
        log("ad closed, completed: " + isCompleted);
    }
}
