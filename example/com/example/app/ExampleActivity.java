/*
 * Launcher screen that loads a VAST interstitial, starts analytics and push handling, and reports
 * a played level once the ad is closed. onCreate requests the ad first, then initialises
 * analytics, then registers this activity as push listener before passing the launch intent to the
 * push manager. The ad result comes back through the FullScreenAdListener methods: a loaded ad is
 * shown at once, and its close triggers playLevel. onResume and onPause open and close an
 * analytics session each time the screen comes and goes, and every listener callback only logs
 * what it receives.
 */
package com.example.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.consts.TutorialState;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushListener;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;
import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;
import com.meldezo.vast.Vast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's launcher screen. It plays the ad SDK core's part: it loads a VAST interstitial through
 * the adapter and shows it as soon as it is loaded. It starts the analytics SDK with a push
 * listener and hands its launch intent (a push open) to the push manager. When the ad is closed the
 * player plays a level, which the app reports as analytics events. It logs what its listeners
 * receive.
 */
public class ExampleActivity extends Activity implements FullScreenAdListener, PushListener {

    /**
     * Same key that ExampleRun starts its analytics backend with.
     */
    private static final String ANALYTICS_KEY = "example-app-key";
    /**
     * Player id given to ElteNix.init and echoed in the startup log line.
     */
    private static final String PLAYER = "player-1";

    /**
     * Inline VAST 2.0 document with one linear 15-second creative, a progressive MP4 media file
     * and a click-through; it is sent as the "creative" field of the ad JSON.
     */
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
            // JSONObject.put declares JSONException, hence the catch; close_time and autoclose
            // travel beside the creative in the same object.
            JSONObject ad = new JSONObject().put("creative", CREATIVE).put("close_time", 5).put("autoclose", false);
            // This activity is both context and listener, so the outcome arrives in
            // onFullScreenAdLoaded or onFullScreenAdFailedToLoad.
            vast.loadInterstitial(this, ad, this);
        } catch (JSONException e) {
            log("could not build the ad: " + e.getMessage());
        }
        // Runs even when building the ad JSON failed, since the catch above only logs.
        ElteNix.init(this, ANALYTICS_KEY, PLAYER);
        log("analytics started for " + PLAYER);
        // Registered before init so that any callback raised while the launch intent is handled
        // can reach this activity.
        ElteNixPushManager.setPushListener(this);
        ElteNixPushManager.init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push opened while this activity already exists arrives here instead of through
        // getIntent, so it is handed over too.
        ElteNixPushManager.init(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, giving one analytics session per visible stretch.
        ElteNix.startSession();
    }

    @Override
    protected void onPause() {
        // Ended before super.onPause so the session closes while the activity is still in its
        // paused transition.
        ElteNix.endSession();
        super.onPause();
    }

    /** The player's first level: what the game reports as it goes. */
    private void playLevel() {
        ElteNix.tutorialCompleted(TutorialState.Finish);
        ElteNix.currencyAccrual("coins", 50, AccrualType.Earned);
        CustomEventParams params = new CustomEventParams();
        params.putString("boss", "dragon");
        params.putInteger("seconds", 42);
        ElteNix.customEvent("boss_defeated", params);
        HashMap<String, Integer> balance = new HashMap<String, Integer>();
        balance.put("coins", 50);
        // Level 2 is reported with a balance of 50 coins, matching the 50 earned in the accrual
        // above.
        ElteNix.levelUp(2, balance);
        // A 0.99 USD payment with its own order id.
        ElteNix.realPayment("purchase-1", 0.99f, "USD", "order-1");
        ElteNix.getActivePlayer().setName("Alex");
        ElteNix.getActivePlayer().setAge(30);
        ElteNix.sendBufferedEvents();
        log("level played: tutorial, coins, custom event, level up, payment, profile sent");
    }

    private void log(String line) {
        // Prefixed with the class name so these lines can be told apart from ExampleRun's own
        // output.
        System.out.println("ExampleActivity: " + line);
    }

    @Override
    public void onFullScreenAdLoaded(FullScreenAd fullScreenAd) {
        log("ad loaded, showing it");
        // Shown right away from this activity; no other code keeps the ad for later.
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
        // The level runs after every close, completed or not; isCompleted is only logged.
        playLevel();
    }

    @Override
    public void onRegisteredForPushNotifications(String registrationToken) {
        log("push token registered: " + registrationToken);
    }

    @Override
    public void onFailedToRegisteredForPushNotifications(String error) {
        log("push registration failed: " + error);
    }

    @Override
    public void onPushNotificationsReceived(Map<String, String> data) {
        log("push data: " + data);
    }

    @Override
    public void onPushNotificationOpened(PushMessage pushMessage, ActionButton actionButton) {
        // actionButton is null when the notification body was opened rather than a button, logged
        // as "none".
        log("push " + pushMessage.getSystemId() + " opened with button "
                + (actionButton == null ? "none" : actionButton.getId()));
    }
}
