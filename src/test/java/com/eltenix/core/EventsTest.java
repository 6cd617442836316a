/*
 * Drives the SDK's public event calls against a local analytics backend and checks the JSON that
 * each post carries. Every test starts from an initialized SDK whose backend caps custom-event
 * parameters at two. The first post, the one holding "ai", is already consumed, so later waits see
 * only posts the test itself causes. Most tests buffer events and then call flush, which forces
 * the buffered send and blocks until a post holding the named event code arrives. Post bodies are
 * read by level number as the key, and the events helper pulls out the array for one event code.
 */
package com.eltenix.core;

import static com.eltenix.AnalyticsHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltenix.AnalyticsHost;
import com.eltenix.backend.AnalyticsBackend.Post;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.consts.ReferralProperty;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.TutorialState;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public final AnalyticsHost host = new AnalyticsHost();

    @Before
    public void start() throws Exception {
        // Two is the limit that customEventParamsPastTheLimitAreDropped relies on: of its three
        // parameters, only the first two are expected to survive.
        host.backend.setEventParamsLimit(2);
        host.init("player-1");
        // Consumes the post carrying "ai" that init sends, so that a later wait for a code cannot
        // match it by accident.
        host.nextPostWith("ai");
    }

    /** Flushes the buffer and waits for the post with events of the code. */
    private Post flush(String code) throws InterruptedException {
        // Forces buffered events out instead of waiting for a timer or an events limit; the caller
        // must have buffered an event of the awaited code, or nextPostWith has nothing to match.
        ElteNix.sendBufferedEvents();
        return host.nextPostWith(code);
    }

    /**
     * Builds a mutable one-entry resource map used as a balance or price, e.g. gold(5) gives
     * {gold=5}.
     */
    private static HashMap<String, Integer> gold(int amount) {
        return new HashMap<String, Integer>(Collections.singletonMap("gold", amount));
    }

    @Test
    public void levelUpSendsTheLevelWithTimestampAndBalance() throws Exception {
        // Level 2 is reached without a balance and level 3 with one, so the body holds a "2"
        // object with no "balance" and a "3" object whose balance has gold 5.
        ElteNix.levelUp(2);
        ElteNix.levelUp(3, gold(5));
        // The custom event gives flush a "ce" post to wait for, since level-ups alone carry no
        // such code.
        ElteNix.customEvent("x");
        JSONObject body = flush("ce").body;
        assertTrue(body.getJSONObject("2").has("timestamp"));
        assertFalse(body.getJSONObject("2").has("balance"));
        assertEquals(5, body.getJSONObject("3").getJSONObject("balance").getInt("gold"));

        // A level set without levelUp has no timestamp; its events still go out.
        ElteNix.setCurrentLevel(5);
        // The event is recorded under the current level 5, which is why the body is read at key
        // "5".
        ElteNix.customEvent("y");
        JSONObject level = flush("ce").body.getJSONObject("5");
        assertFalse(level.has("timestamp"));
        assertTrue(level.getJSONObject("events").has("ce"));
    }

    @Test
    public void tutorialStepsAreSentOnce() throws Exception {
        // Six calls with repeats (step 1 twice, Start twice), but only four entries are expected,
        // so each step is sent once; the fourth entry, the fourth distinct step in call order,
        // carries step -2.
        for (int step : new int[]{TutorialState.Start, 1, 1, TutorialState.Skipped, TutorialState.Finish, TutorialState.Start}) {
            ElteNix.tutorialCompleted(step);
        }
        JSONArray steps = events(flush("tr"), "tr");
        assertEquals(4, steps.length());
        assertEquals(-2, steps.getJSONObject(3).getInt("step"));
    }

    @Test
    public void socialConnectAndPostNameTheNetwork() throws Exception {
        ElteNix.socialNetworkConnect(SocialNetwork.Facebook);
        // A custom network is sent under its own name ("mine"), while the built-in constant is
        // sent as a short code ("fb").
        ElteNix.socialNetworkPost(SocialNetwork.Custom("mine"), "hello world");
        Post post = flush("sp");
        assertEquals("fb", events(post, "sc").getJSONObject(0).getString("network"));
        JSONObject social = events(post, "sp").getJSONObject(0);
        assertEquals("mine", social.getString("network"));
        // The message goes out URL-encoded, so its space becomes %20.
        assertEquals("hello%20world", social.getString("message"));
    }

    @Test
    public void currencyAccrualAndPurchasesCountInTheNextLevel() throws Exception {
        // Earned accruals of one currency add up (5 + 2 = 7) in "earned", purchased ones go to
        // "bought", and both purchases add to "spent": 10 from the single-currency overload plus 3
        // from the map overload gives 13.
        ElteNix.currencyAccrual("gold", 5, AccrualType.Earned);
        ElteNix.currencyAccrual("gold", 2, AccrualType.Earned);
        ElteNix.currencyAccrual("gems", 1, AccrualType.Purchased);
        ElteNix.inAppPurchase("shop", "sword", 1, 10, "gold");
        ElteNix.inAppPurchase("shop", "shield", 2, gold(3));
        // Accruals and purchases made before this level-up are reported under the new level 2.
        ElteNix.levelUp(2);
        Post post = flush("ip");
        JSONObject level = post.body.getJSONObject("2");
        assertEquals(7, level.getJSONObject("earned").getInt("gold"));
        assertEquals(1, level.getJSONObject("bought").getInt("gems"));
        assertEquals(13, level.getJSONObject("spent").getInt("gold"));
        JSONArray purchases = events(post, "ip");
        assertEquals(2, purchases.length());
        // The second purchase, from the map overload: its first argument lands in purchaseName,
        // its second in category, its count in amount and the map's single value in price.
        JSONObject shield = purchases.getJSONObject(1);
        assertEquals("shop", shield.getString("purchaseName"));
        assertEquals("shield", shield.getString("category"));
        assertEquals(2, shield.getInt("amount"));
        assertEquals(3, shield.getInt("price"));
    }

    @Test
    public void realPaymentIsSentAtOnceAndOncePerTransaction() throws Exception {
        // A real payment needs no flush: the test waits for its "rp" post directly.
        ElteNix.realPayment("tx-1", 4.99f, "USD", "order-1");
        JSONObject payment = events(host.nextPostWith("rp"), "rp").getJSONObject(0);
        assertEquals("tx-1", payment.getString("transactionId"));
        assertEquals(4.99, payment.getDouble("amount"), 0.001);

        // Repeating transaction tx-1 is ignored, so the next "rp" post holds only tx-2.
        ElteNix.realPayment("tx-1", 4.99f, "USD", "order-1");
        ElteNix.realPayment("tx-2", 1f, "EUR", "order-2");
        JSONArray payments = events(host.nextPostWith("rp"), "rp");
        assertEquals(1, payments.length());
        assertEquals("tx-2", payments.getJSONObject(0).getString("transactionId"));
    }

    @Test
    public void referrerIsSentOnce() throws Exception {
        HashMap<ReferralProperty, String> referral = new HashMap<ReferralProperty, String>();
        referral.put(ReferralProperty.RFSource, "store");
        // The second identical call adds nothing, and RFSource is sent under the key "publisher".
        ElteNix.referrer(referral);
        ElteNix.referrer(referral);
        JSONArray sent = events(flush("rf"), "rf");
        assertEquals(1, sent.length());
        assertEquals("store", sent.getJSONObject(0).getString("publisher"));
    }

    @Test
    public void customEventParamsPastTheLimitAreDropped() throws Exception {
        CustomEventParams params = new CustomEventParams();
        params.putInteger("score", 7);
        params.putString("mode", "hard");
        params.putDouble("dropped", 1.5);
        // One event without params and one with three; the backend limit of two set in start keeps
        // score and mode and drops the third, and the integer score is read back from the "double"
        // group.
        ElteNix.customEvent("plain");
        ElteNix.customEvent("rich", params);
        JSONArray sent = events(flush("ce"), "ce");
        assertEquals(2, sent.length());
        for (int i = 0; i < 2; i++) {
            JSONObject event = sent.getJSONObject(i);
            JSONObject record = event.getJSONArray("entries").getJSONObject(0);
            // The order of the two events in the array is not relied on, so each one is matched by
            // name.
            if (event.getString("name").equals("plain")) {
                assertFalse(record.has("p"));
            } else {
                JSONObject start = record.getJSONObject("p").getJSONObject("t1");
                assertEquals(7, start.getJSONObject("double").getInt("score"));
                assertEquals("hard", start.getJSONObject("string").getString("mode"));
                assertFalse(start.getJSONObject("double").has("dropped"));
            }
        }
    }

    @Test
    public void progressionEventIsSentWhenEndedAndNamedInProgressMeanwhile() throws Exception {
        ProgressionEventParams params = new ProgressionEventParams();
        // Ending a progression that was never started sends nothing, which is why only two "pe"
        // entries are expected.
        ElteNix.endProgressionEvent("never-started", params);
        ElteNix.startProgressionEvent("dungeon", params);
        // Connecting while dungeon is open lists dungeon under inProgress; the post sent after
        // tower has ended has no open progression, so it has no inProgress key.
        ElteNix.socialNetworkConnect(SocialNetwork.Vk);
        ElteNix.endProgressionEvent("dungeon", params);
        ElteNix.startProgressionEvent("tower", params);
        ElteNix.endProgressionEvent("tower", params);
        ElteNix.socialNetworkPost(SocialNetwork.Vk, "out");
        Post post = flush("pe");

        JSONArray progression = events(post, "pe");
        assertEquals(2, progression.length());
        JSONObject dungeon = progression.getJSONObject(0);
        assertEquals("dungeon", dungeon.getString("name"));
        assertTrue(dungeon.getLong("t2") >= dungeon.getLong("t1"));
        assertEquals("dungeon", events(post, "sc").getJSONObject(0).getJSONArray("inProgress").getString(0));
        assertFalse(events(post, "sp").getJSONObject(0).has("inProgress"));
    }
}
