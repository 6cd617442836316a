package com.example.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.eltenix.backend.AnalyticsBackend;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Runs the example app under Robolectric. As the device, it starts the analytics backend stand-in
 * and points the SDK at it, grants the permissions the app's manifest requests, and launches
 * ExampleActivity from a tapped push notification. As the viewer, it plays the ad in the player's
 * activity (click, watch to the end, close), then leaves the app. It prints what the app started
 * and what the backend received; the app prints what its listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AnalyticsBackend backend = AnalyticsBackend.start("example-app-key");
        NetworkConsts.MAIN_SERVER = backend.getUrl();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(pi.requestedPermissions);

        // The notification's tap: a push whose "Play" button opens the game's web page.
        ActionButton play = new ActionButton("play", ActionType.URL, "example.com/play");
        PushMessage push = new PushMessage(7, Collections.singletonMap("campaign", "weekend"), false, false,
                ActionType.URL, "example.com/news", Arrays.asList(play));
        Intent launch = new Intent(app, ExampleActivity.class)
                .putExtra("com.eltenix.android.MESSAGE_BUNDLE", push)
                .putExtra("com.eltenix.android.BUTTON_ID", "play");

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, launch).setup();
        // The app started the ad player, then the push's action; the latest comes first.
        System.out.println("ExampleRun: push action opened " + shadowOf(app).getNextStartedActivity().getDataString());
        Intent playing = shadowOf(app).getNextStartedActivity();
        awaitPosts(backend);

        controller.pause(); // the player's screen covers the app
        VASTActivity player = Robolectric.buildActivity(VASTActivity.class, playing).setup().get();
        player.click();
        System.out.println("ExampleRun: browser opened on " + shadowOf(player).getNextStartedActivity().getDataString());
        player.complete();
        player.finish();
        controller.resume(); // back in the app
        controller.pause().stop(); // and leaves
        awaitPosts(backend);

        int n = 0;
        for (AnalyticsBackend.Post post : backend.getPosts()) {
            StringBuilder line = new StringBuilder("ExampleRun: server got post " + ++n + " for " + post.params.get("cuid") + ":");
            for (Iterator<String> levels = post.body.keys(); levels.hasNext(); ) {
                String level = levels.next();
                JSONObject bucket = post.body.getJSONObject(level);
                JSONObject events = bucket.optJSONObject("events");
                line.append(" level ").append(level).append(": ").append(events == null ? "-" : events.names().join(" ").replace("\"", ""));
                line.append(bucket.has("balance") ? " (balance " + bucket.get("balance") + ", earned " + bucket.opt("earned") + ")" : "").append(';');
            }
            System.out.println(line);
        }
        backend.stop();
    }

    /** Idles the main looper until posts have come and a half second passed with none, for up to five seconds. */
    private static void awaitPosts(AnalyticsBackend backend) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        long quietSince = 0;
        while (System.currentTimeMillis() < end && (quietSince == 0 || System.currentTimeMillis() - quietSince < 500)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (backend.nextPost(10) != null) {
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
