/*
 * Covers session timing, persisted storages, user id changes and device identifiers. Storage files
 * are read from the app's files directory, under a folder named by the key, to check that ending a
 * session or an uncaught exception writes them. userInfoFor skips "ui" posts until it finds one
 * whose cuid query parameter names the wanted user, since posts for an earlier user can arrive
 * first.
 */
package com.eltenix.core;

import static com.eltenix.AnalyticsHost.KEY;
import static com.eltenix.AnalyticsHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.eltenix.AnalyticsHost;
import com.eltenix.backend.AnalyticsBackend.Post;
import com.eltenix.core.logic.SDKClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SessionAndUserTest {

    @Rule
    public final AnalyticsHost host = new AnalyticsHost();

    private File stored(String name) {
        return new File(new File(host.app.getFilesDir(), KEY), name);
    }

    /** The next post with a user info metric for the user. */
    private Post userInfoFor(String userId) throws InterruptedException {
        Post post = host.nextPostWith("ui");
        // Recurses, so each "ui" post for another user is consumed and skipped until one matches.
        return userId.equals(post.params.get("cuid")) ? post : userInfoFor(userId);
    }

    @Test
    public void closedSessionIsSentAndEndSavesStorages() throws Exception {
        // A session delay of zero makes the restart below start a new session, so the closed one
        // is sent as "gs"; the sleeps of over a second keep endTime above startTime.
        host.backend.setSessionDelay(0);
        host.init("player-1");
        Thread.sleep(1100);
        ElteNix.endSession();
        // endSession writes the users and network storages into the key folder and the push
        // storage directly into the files directory.
        assertTrue(stored("UsersStorages1").length() > 0);
        assertTrue(stored("NetworkStorage1").length() > 0);
        assertTrue(new File(host.app.getFilesDir(), "PushStorage1").length() > 0);

        Thread.sleep(1100);
        ElteNix.startSession();
        JSONObject session = events(host.nextPostWith("gs"), "gs").getJSONObject(0);
        assertTrue(session.getLong("endTime") > session.getLong("startTime"));
    }

    @Test
    public void restartWithinSessionDelayResumesSession() throws Exception {
        // With the default session delay, a restart right after endSession keeps the old session's
        // start time.
        host.init("player-1");
        long start = SDKClient.getInstance().getStartTime();
        Thread.sleep(1100);
        ElteNix.endSession();

        host.resetSdk();
        host.init("player-1");
        assertEquals(start, SDKClient.getInstance().getStartTime());
    }

    @Test
    public void uncaughtExceptionSavesStoragesBeforePreviousHandler() {
        long[] savedLength = {-1};
        // The previous handler records the storage size when it runs; a positive size proves that
        // the storages were written before control passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> savedLength[0] = stored("UsersStorages1").length());
        host.init("player-1");

        // Calls the current default handler, which after init is the SDK's own, wrapping the
        // test's handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertTrue(savedLength[0] > 0);
    }

    @Test
    public void refusedInitLeavesNoUserIdBehind() throws Exception {
        // Before initialization there are no users, so none is paying.
        assertFalse(SDKClient.getInstance().isUserPaying());
        try {
            // An empty key is refused with IllegalArgumentException; the later init must then
            // report player-1, not refused-id.
            ElteNix.init(host.app, "", "refused-id");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        host.init("player-1");
        assertEquals("player-1", host.nextPostWith("ui").params.get("cuid"));
    }

    @Test
    public void setUserIdSwitchesUserAndReplaceUserIdRenamesIt() throws Exception {
        host.init("player-1");
        ElteNix.setUserId("player-2");
        userInfoFor("player-2");
        assertEquals("player-2", ElteNix.getUserId());

        // Level 4 is set for player-2 before the rename, so the renamed user's "ui" post lands
        // under that level.
        ElteNix.setCurrentLevel(4);
        // replaceUserId sends the old id as pcuid alongside the new cuid.
        ElteNix.replaceUserId("player-2", "player-3");
        Post renamed = userInfoFor("player-3");
        assertEquals("player-2", renamed.params.get("pcuid"));
        // The user info goes to the level the renamed user's data holds.
        assertEquals(1, events(renamed, "ui").length());
        assertTrue(renamed.body.has("4"));
        assertEquals("player-3", ElteNix.getUserId());
    }

    @Test
    public void uuidIsKeptAcrossRestartsAndOdin1HashesAndroidId() {
        // Robolectric's settings store lets the test fix the Android ID, so getOdin1 must yield a
        // known hex digest.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        host.init("player-1");
        String uuid = ElteNix.getUUID();
        // Throws if the value is not a valid UUID string.
        UUID.fromString(uuid);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ElteNix.getOdin1());

        // After a reset and a fresh init the UUID must match the first one, so it is kept across
        // restarts.
        host.resetSdk();
        host.init("player-1");
        assertEquals(uuid, ElteNix.getUUID());
    }
}
