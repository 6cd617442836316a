/*
 * Tests the exchange with the local backend: config fetched at init, send triggers, metrics
 * disabled by config, log gating, and metrics kept while the server is unreachable or refuses a
 * post. Backend settings such as the events limit, disabled metrics and send interval are set
 * before init, so the SDK loads them as its config. The offline cases end the session, call
 * resetSdk, start the backend again and init, then wait for the kept event.
 */
package com.eltenix.core.network;

import static com.eltenix.AnalyticsHost.events;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.eltenix.AnalyticsHost;
import com.eltenix.backend.AnalyticsBackend;
import com.eltenix.backend.AnalyticsBackend.Post;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.utils.log.LogLevel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {

    @Rule
    public final AnalyticsHost host = new AnalyticsHost();

    @Test
    public void initLoadsConfigSetsUserAndSendsInfo() throws Exception {
        // The refused init must leave nothing behind that would block the real init below.
        assertThrows(IllegalArgumentException.class, () -> ElteNix.init(host.app, "", "player-1"));
        host.backend.setEventsLimit(2);
        // Queued before init, run after it.
        ElteNix.socialNetworkConnect(SocialNetwork.Facebook);

        host.init("player-1");

        Post info = host.nextPostWith("ai");
        // The info post must be the very first one the backend received.
        assertSame(info, host.backend.getPosts().get(0));
        assertEquals(1, events(info, "di").length());
        assertEquals(1, events(info, "ui").length());
        assertEquals("player-1", info.params.get("cuid"));
        assertEquals("player-1", ElteNix.getUserId());
        // The connect queued before init is sent after it.
        host.nextPostWith("sc");
        // The server's events limit of 2 sends two events without a flush.
        ElteNix.socialNetworkPost(SocialNetwork.Twitter, "one");
        ElteNix.socialNetworkPost(SocialNetwork.Twitter, "two");
        assertEquals(2, events(host.nextPostWith("sp"), "sp").length());

        // A signed request without parameters still carries its signature in the query.
        Request bare = new Request(host.backend.getUrl(), new byte[0]);
        bare.setNeedSigned(true);
        assertTrue(bare.getFullUrl().startsWith(host.backend.getUrl() + "/?s="));
    }

    @Test
    public void configDisablesMetricsAndTimesTheSend() throws Exception {
        host.backend.setDisabledMetrics("sc");
        // With a 5000 ms send interval, only the timer sends events that are neither fast-send nor
        // over the limit.
        host.backend.setSendInterval(5000);
        host.init("player-1");
        host.nextPostWith("ai");

        ElteNix.socialNetworkConnect(SocialNetwork.Vk);
        ElteNix.socialNetworkPost(SocialNetwork.Vk, "hi");
        // Neither is fast-send and the limit is not reached: only the send timer posts them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        Post post = host.nextPostWith("sp");
        // The disabled "sc" metric is dropped: the body text has no "sc" key.
        assertFalse(post.body.toString().contains("\"sc\""));
    }

    @Test
    public void sendBufferedEventsPostsAtOnceAndLogLevelGatesLogging() throws Exception {
        host.init("player-1");
        host.nextPostWith("ai");

        ElteNix.socialNetworkConnect(SocialNetwork.Vk);
        // At the default log level nothing is logged under the ElteNix tag; once the level is
        // Info, the next call logs.
        assertTrue(ShadowLog.getLogsForTag("ElteNix").isEmpty());
        ElteNix.setLogLevel(LogLevel.Info);
        ElteNix.socialNetworkPost(SocialNetwork.Vk, "hi");
        assertFalse(ShadowLog.getLogsForTag("ElteNix").isEmpty());
        // Both events go out in one post, without waiting for the timer.
        ElteNix.sendBufferedEvents();

        Post post = host.nextPostWith("sc");
        assertEquals(1, events(post, "sp").length());
        assertEquals("1.9.2", ElteNix.getSdkVersion());
    }

    @Test
    public void serverDownAtStartKeepsMetricsUntilTheNextStart() throws Exception {
        // The backend is stopped before init, so the config load fails; the user id is still set
        // and the event is kept.
        host.backend.stop();
        host.init("player-1");
        assertEquals("player-1", ElteNix.getUserId());
        ElteNix.customEvent("offline");
        ElteNix.sendBufferedEvents();
        // endSession saves the unsent event so that the next start can send it.
        ElteNix.endSession();

        host.resetSdk();
        host.startBackend();
        host.init("player-1");

        Post post = host.nextPostWith("ce");
        assertEquals("offline", events(post, "ce").getJSONObject(0).getString("name"));
    }

    @Test
    public void refusedPostIsKeptUntilTheNextStart() throws Exception {
        host.init("player-1");
        host.nextPostWith("ai");
        host.backend.stop();
        ElteNix.customEvent("refused");
        ElteNix.sendBufferedEvents();
        // Lets the refused post finish before the session ends, so its events are among those
        // endSession saves.
        AnalyticsHost.settle();
        ElteNix.endSession();

        host.resetSdk();
        host.startBackend();
        host.init("player-1");
        assertEquals("refused", events(host.nextPostWith("ce"), "ce").getJSONObject(0).getString("name"));
    }

    @Test
    public void mainServerDownStartsFromSavedConfig() throws Exception {
        host.backend.setEventsLimit(2);
        host.init("player-1");
        host.nextPostWith("ai");
        ElteNix.endSession();

        // A backend started and stopped at once gives a URL that nothing answers; pointing
        // MAIN_SERVER at it makes the next init fall back to the saved config.
        AnalyticsBackend down = AnalyticsBackend.start(AnalyticsHost.KEY);
        down.stop();
        NetworkConsts.MAIN_SERVER = down.getUrl();
        host.resetSdk();
        host.init("player-1");

        // The saved worker and events limit: two events are sent without a flush.
        ElteNix.socialNetworkConnect(SocialNetwork.Vk);
        ElteNix.socialNetworkPost(SocialNetwork.Vk, "hi");
        // The "sc" post arrives without a flush, which shows the saved events limit of two is in
        // force.
        host.nextPostWith("sc");
    }
}
