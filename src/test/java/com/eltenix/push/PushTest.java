/*
 * Tests the push manager: token registration and its "pt" metric, listener delivery, opening
 * pushes with or without action buttons, repeat handling and icon persistence. Heard records
 * listener callbacks as strings, so a whole sequence can be compared with one equals. push builds
 * a message whose data is {push=id} and whose action is a URL action; open simulates a launcher
 * activity handing the push's intent to ElteNixPushManager.init; nextActivity pops the next
 * activity the app started.
 */
package com.eltenix.push;

import static com.eltenix.AnalyticsHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.eltenix.AnalyticsHost;
import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.PushPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AnalyticsHost host = new AnalyticsHost();

    /** Writes down what a push listener hears, one line per callback. */
    static class Heard extends ArrayList<String> implements PushListener {
        public void onRegisteredForPushNotifications(String token) { add("token " + token); }
        public void onFailedToRegisteredForPushNotifications(String error) { add("failed " + error); }
        public void onPushNotificationOpened(PushMessage m, ActionButton b) { add("opened " + m.getSystemId() + (b == null ? "" : " " + b.getId())); }
        public void onPushNotificationsReceived(Map<String, String> data) { add("data " + data); }
    }

    private static PushMessage push(int id, boolean hidden, boolean fromApi, ActionButton... buttons) {
        // The data holds the single entry push=id, printed by Heard as {push=id}; the URL target
        // has no scheme, and opening it yields an http URL.
        return new PushMessage(id, Collections.singletonMap("push", "" + id), hidden, fromApi,
                ActionType.URL, "example.com/" + id, Arrays.asList(buttons));
    }

    /** Opens the push as an app's launcher activity would, handing its intent to the push manager. */
    private static void open(PushMessage message, String buttonId) {
        // The extras carry the message and the button id; a null button id means the message
        // itself was opened.
        Intent intent = new Intent();
        intent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);
        intent.putExtra("com.eltenix.android.BUTTON_ID", buttonId);
        ElteNixPushManager.init(intent);
    }

    private Intent nextActivity() {
        // Returns null when no further activity was started, which lets tests assert that nothing
        // was opened.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void registrationSavesTokenSendsMetricAndTellsListener() throws Exception {
        host.init("player-1");
        // The token sent in the "pt" metric must be the one the manager gives as the device id.
        String token = events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token");
        assertEquals(token, ElteNixPushManager.getDeviceId());
        Heard heard = new Heard();
        // A listener set after registration is handed the token at once.
        ElteNixPushManager.setPushListener(heard);
        assertEquals(List.of("token " + token), heard);
    }

    @Test
    public void listenerAndIconSetBeforeInitAreServedOnceInitialized() throws Exception {
        Heard heard = new Heard();
        ElteNixPushManager.setPushListener(heard);
        // The icon is set before init and must be written to PushStorage when the session ends.
        ElteNixPushManager.setCustomSmallIcon(11);
        host.init("player-1");
        String token = events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token");
        assertEquals(List.of("token " + token), heard);
        assertEquals(token, ElteNixPushManager.getDeviceId());
        ElteNix.endSession();
        // Loaded straight from storage to prove that the icon set before init was kept.
        assertEquals(11, IOUtils.loadStorage(host.app, PushStorage.class, PushStorage.NAME, false).getSmallIcon());

        // After a restart in the same order, the saved token reaches the new listener.
        host.resetSdk();
        Heard again = new Heard();
        ElteNixPushManager.setPushListener(again);
        host.init("player-1");
        assertEquals(token, events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token"));
        assertEquals(List.of("token " + token), again);
    }

    @Test
    public void savedTokenIsNotFetchedAgain() throws Exception {
        // A token already saved in preferences is used as it is: the "pt" metric carries it.
        PushPreferences.saveToken(host.app, "saved-token");
        host.init("player-1");
        assertEquals("saved-token", events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token"));
        assertEquals("saved-token", ElteNixPushManager.getDeviceId());
    }

    @Test
    public void appWithGcmRegistersThroughTheService() throws Exception {
        // The app's class loader holds the GCM client library (an empty class of its name).
        String gcm = "com.google.android.gms.gcm.GoogleCloudMessaging";
        // ASM writes a bare public class of that name, so a lookup through the app's class loader
        // finds it.
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, gcm.replace('.', '/'), null, "java/lang/Object", null);
        byte[] library = writer.toByteArray();
        // Defines that class on demand and passes every other name to the parent lookup.
        ClassLoader appLoader = new ClassLoader(host.app.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                return name.equals(gcm) ? defineClass(name, library, 0, library.length) : super.findClass(name);
            }
        };
        // The SDK receives this context, so it sees the class through getClassLoader.
        Context app = new ContextWrapper(host.app) {
            @Override
            public ClassLoader getClassLoader() {
                return appLoader;
            }
        };
        ElteNix.init(app, AnalyticsHost.KEY, "player-1");
        // init completes in the background, so the test waits for the client to report it is
        // initialized before checking the started service.
        AnalyticsHost.waitUntil(() -> SDKClient.getInstance().isInitialized());
        Heard heard = new Heard();
        ElteNixPushManager.setPushListener(heard);
        // Finding the class makes the SDK start the registration service rather than registering
        // directly.
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(new ComponentName(host.app, DTDRegistrationIntentService.class), started.getComponent());

        // Robolectric only records started services, so the test runs this one by hand; its
        // registration then sends "pt" and tells the listener.
        Robolectric.buildService(DTDRegistrationIntentService.class, started).create().startCommand(0, 1);
        String token = events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token");
        assertEquals(List.of("token " + token), heard);
        assertEquals(token, ElteNixPushManager.getDeviceId());
    }

    @Test
    public void pushOpenGivesDataRunsActionAndSendsMetric() throws Exception {
        host.init("player-1");
        Heard heard = new Heard();
        ElteNixPushManager.setPushListener(heard);
        // Drops the token line the listener received when it was set.
        heard.clear();

        // The listener gets the data first and then the open; the URL action starts a view
        // activity, and the open is reported in a "po" metric carrying the push id.
        open(push(7, false, false), null);
        assertEquals(List.of("data {push=7}", "opened 7"), heard);
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/7", view.getDataString());
        JSONObject opened = events(host.nextPostWith("po"), "po").getJSONObject(0);
        assertEquals(7, opened.getInt("pushId"));
    }

    @Test
    public void buttonActionRunsAndUnknownButtonFallsBackToMessageAction() {
        host.init("player-1");
        ActionButton share = new ActionButton("share", ActionType.SHARE, "look");

        // A matching button id runs the share action, which sends its text through ACTION_SEND.
        open(push(1, false, false, share), "share");
        Intent send = nextActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));

        // An unknown button id falls back to the message's own URL action.
        open(push(2, false, false, share), "gone");
        assertEquals("http://example.com/2", nextActivity().getDataString());
    }

    @Test
    public void seenPushIsSkippedUnlessFromApiAndHiddenPushOnlyGivesData() {
        host.init("player-1");
        Heard heard = new Heard();
        ElteNixPushManager.setPushListener(heard);
        heard.clear();

        // The same push id opened twice: the second open is ignored, so only one activity starts.
        open(push(3, false, false), null);
        open(push(3, false, false), null);
        assertEquals(List.of("data {push=3}", "opened 3"), heard);
        nextActivity();
        assertNull(nextActivity());

        heard.clear();
        // A push from the API is handled on every open: two pairs of callbacks and two activities.
        open(push(4, false, true), null);
        open(push(4, false, true), null);
        assertEquals(List.of("data {push=4}", "opened 4", "data {push=4}", "opened 4"), heard);
        nextActivity();
        nextActivity();

        heard.clear();
        // A hidden push only gives its data to the listener and starts no activity.
        open(push(5, true, false), null);
        assertEquals(List.of("data {push=5}"), heard);
        assertNull(nextActivity());
    }

    @Test
    public void pushOpenedBeforeInitIsSentOnceInitialized() throws Exception {
        // Calls the SDK's init directly rather than the host helper, so the push is opened while
        // init may still be running; its "po" metric must still arrive.
        ElteNix.init(host.app, AnalyticsHost.KEY, "player-1");
        open(push(6, false, false), null);
        assertEquals(6, events(host.nextPostWith("po"), "po").getJSONObject(0).getInt("pushId"));
    }

    @Test
    public void customIconsAreKeptAcrossRestarts() {
        host.init("player-1");
        ElteNixPushManager.setCustomSmallIcon(11);
        ElteNixPushManager.setCustomLargeIcon(12);
        // A push that arrives before the icons are saved keeps them.
        PushClient.getInstance().handleMessage(host.app, push(10, true, false), null);
        ElteNix.endSession();

        host.resetSdk();
        host.init("player-1");
        // Ending the session again rewrites the storage, so loading it shows the icons survived
        // the restart.
        ElteNix.endSession();
        PushStorage storage = IOUtils.loadStorage(host.app, PushStorage.class, PushStorage.NAME, false);
        assertEquals(11, storage.getSmallIcon());
        assertEquals(12, storage.getLargeIcon());
    }

    @Test
    public void listenerSetLaterHearsTokenAndPushesOldestFirst() throws Exception {
        host.init("player-1");
        String token = events(host.nextPostWith("pt"), "pt").getJSONObject(0).getString("token");
        ActionButton button = new ActionButton("b", ActionType.URL, "example.org");
        // Both pushes are opened while no listener is set; the listener set afterwards hears the
        // token and then both pushes in the order they were opened.
        open(push(8, false, false), null);
        open(push(9, false, false, button), "b");

        Heard heard = new Heard();
        ElteNixPushManager.setPushListener(heard);
        assertEquals(List.of("token " + token, "data {push=8}", "opened 8", "data {push=9}", "opened 9 b"), heard);
    }
}
