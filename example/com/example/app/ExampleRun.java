package com.example.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app under Robolectric: it starts ExampleActivity, which loads and shows the ad,
 * then plays the part of the viewer in the player's activity (click, watch to the end, close);
 * the app prints what its listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Intent playing = shadowOf(app).getNextStartedActivity();
        VASTActivity player = Robolectric.buildActivity(VASTActivity.class, playing).setup().get();
        player.click();
        System.out.println("ExampleRun: browser opened on " + shadowOf(player).getNextStartedActivity().getDataString());
        player.complete();
        player.finish();
    }
}
