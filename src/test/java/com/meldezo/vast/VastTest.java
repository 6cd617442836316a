package com.meldezo.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.util.Video;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastTest {

    private static final String CLICK_URL = "https://example.com/landing";
    private static final String MEDIA_FILE =
            "<MediaFile type=\"video/mp4\"><![CDATA[https://example.com/ad.mp4]]></MediaFile>";
    private static final String CLICK_THROUGH = "<ClickThrough>" + CLICK_URL + "</ClickThrough>";

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh adapter,
     * activity and recorder.
     */
    private final Vast vast = new Vast();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    private static String creative(String linear) {
        return "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear>" + linear
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * close_time only needs to be present; no assertion reads it.
     */
    private static JSONObject adData(String creative, boolean autoClose) throws JSONException {
        return new JSONObject().put("creative", creative).put("close_time", 5).put("autoclose", autoClose);
    }

    /** Shows the loaded ad and opens the player's activity on the intent show() started. */
    private VASTActivity showAd() {
        // Requires an earlier successful load, since recorder.ad is set only by
        // onFullScreenAdLoaded; after a failed load it is null.
        recorder.ad.show(activity);
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // once.
        Intent played = shadowOf(activity).getNextStartedActivity();
        // Building the player from the started intent passes on the extras show() set (type,
        // auto-close and click-through URL).
        return Robolectric.buildActivity(VASTActivity.class, played).setup().get();
    }

    @Test
    public void requestInfoCarriesIdAndEcpm() throws JSONException {
        JSONObject settings = new JSONObject().put("id", "placement-7").put("ecpm", 2.5);
        // Both ad kinds must build the same request info from the same settings.
        for (JSONArray info : Arrays.asList(vast.getInterstitialRequestInfo(settings),
                vast.getRewardedVideoRequestInfo(settings))) {
            assertEquals(1, info.length());
            JSONObject request = info.getJSONObject(0);
            assertEquals("vast", request.getString("displaymanager"));
            assertEquals("2.0", request.getString("displaymanager_ver"));
            // The rest is one object under the ad network's key, holding the placement.
            request.remove("displaymanager");
            request.remove("displaymanager_ver");
            assertEquals(1, request.length());
            // After the two display-manager keys are removed, exactly one key remains, so
            // keys().next() takes the placement object whatever its key is named.
            JSONObject placement = request.getJSONObject(request.keys().next());
            assertEquals("placement-7", placement.getString("id"));
            assertEquals(2.5, placement.getDouble("ecpm"), 0.0);
        }
    }

    @Test
    public void requestInfoWithoutIdOrEcpmIsEmpty() throws JSONException {
        JSONObject noEcpm = new JSONObject().put("id", "placement-7");
        JSONObject noId = new JSONObject().put("ecpm", 2.5);
        // Dropping either field is enough to give an empty array, for either ad kind.
        assertEquals(0, vast.getInterstitialRequestInfo(noEcpm).length());
        assertEquals(0, vast.getRewardedVideoRequestInfo(noId).length());
    }

    @Test
    public void interstitialWithMediaFileLoads() throws JSONException {
        vast.loadInterstitial(activity, adData(creative(MEDIA_FILE), false), recorder);

        assertEquals(Arrays.asList("loaded"), recorder.events);
        assertTrue(recorder.ad instanceof VastInterstitial);
    }

    @Test
    public void creativeWithoutMediaFileFailsWithNoFill() throws JSONException {
        vast.loadInterstitial(activity, adData(creative(CLICK_THROUGH), false), recorder);

        assertEquals(Arrays.asList("failedToLoad NoFill"), recorder.events);
    }

    @Test
    public void showPlaysAdWithItsTypeAndAutoClose() throws JSONException {
        vast.loadRewardedVideo(activity, adData(creative(MEDIA_FILE), true), recorder);
        recorder.ad.show(activity);

        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VASTActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(Video.Type.REWARDED, played.getSerializableExtra(VASTActivity.EXTRA_TYPE));
        assertTrue(played.getBooleanExtra(VASTActivity.EXTRA_AUTO_CLOSE, false));
        // complete() on the player must produce "completed" and then "closed true", after the
        // "shown" from opening.
        Robolectric.buildActivity(VASTActivity.class, played).setup().get().complete();
        assertEquals(Arrays.asList("loaded", "shown", "completed", "closed true"), recorder.events);
    }

    @Test
    public void showWithoutReadyFileFailsWithInternalError() throws JSONException {
        // "not vast" is not XML, so loading fails with a parse error and checkFile stays false.
        VastInterstitial interstitial = new VastInterstitial("not vast", 0, false, Video.Type.NON_REWARDED, recorder);
        interstitial.load(activity);
        // Showing after a failed load must report InternalError and start no activity.
        interstitial.show(activity);

        assertEquals(Arrays.asList("failedToLoad NoFill", "failedToShow InternalError"), recorder.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clickThroughOpensBrowser() throws JSONException {
        vast.loadInterstitial(activity, adData(creative(MEDIA_FILE + CLICK_THROUGH), false), recorder);
        VASTActivity player = showAd();
        player.click();

        assertEquals(Arrays.asList("loaded", "shown", "clicked"), recorder.events);
        // The browser intent is started from the player activity, not from the activity that
        // showed the ad.
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(CLICK_URL, browser.getDataString());
    }

    @Test
    public void clickWithoutUrlReportsNothing() throws JSONException {
        // With no ClickThrough the player has a null URL, so a click must report nothing and open
        // no browser.
        vast.loadInterstitial(activity, adData(creative(MEDIA_FILE), false), recorder);
        VASTActivity player = showAd();
        player.click();

        assertEquals(Arrays.asList("loaded", "shown"), recorder.events);
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void setLoggingSetsPlayerLogLevel() {
        // VASTLog's level is static and lasts across tests, so both settings are checked here.
        vast.setLogging(true);
        assertEquals(VASTLog.LOG_LEVEL.verbose, VASTLog.getLoggingLevel());
        vast.setLogging(false);
        assertEquals(VASTLog.LOG_LEVEL.none, VASTLog.getLoggingLevel());
    }

    /** Keeps what the ad SDK core would receive, in order. */
    private static class Recorder implements FullScreenAdListener {
        final List<String> events = new ArrayList<>();
        FullScreenAd ad;

        @Override
        public void onFullScreenAdLoaded(FullScreenAd fullScreenAd) {
            // Kept so that tests can show the ad after a successful load.
            ad = fullScreenAd;
            events.add("loaded");
        }

        @Override
        public void onFullScreenAdFailedToLoad(AdError error) {
            // The AdError's string form gives entries such as "failedToLoad NoFill".
            events.add("failedToLoad " + error);
        }

        @Override
        public void onFullScreenAdShown() {
            events.add("shown");
        }

        @Override
        public void onFullScreenAdFailedToShow(AdError error) {
            events.add("failedToShow " + error);
        }

        @Override
        public void onFullScreenAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onFullScreenAdCompleted() {
            events.add("completed");
        }

        @Override
        public void onFullScreenAdClosed(boolean isCompleted) {
            events.add("closed " + isCompleted);
        }
    }
}
