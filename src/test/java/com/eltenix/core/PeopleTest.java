/*
 * Checks the active player's profile: setters must read back through the getters, and the changes
 * must go out as "pl" entries after a buffered send. flushProfile forces that send and returns the
 * "pl" array of the next post holding that code. Each test initializes the SDK itself, so it can
 * configure the backend first.
 */
package com.eltenix.core;

import static com.eltenix.AnalyticsHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.AnalyticsHost;
import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.logic.people.People;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Rule
    public final AnalyticsHost host = new AnalyticsHost();

    private JSONArray flushProfile() throws InterruptedException {
        ElteNix.sendBufferedEvents();
        return events(host.nextPostWith("pl"), "pl");
    }

    @Test
    public void profileChangesReadBackAndGoOutInTheNextPost() throws Exception {
        // The backend marks "photo" as ignored, so setPhoto has no effect and getPhoto reads back
        // an empty string.
        host.backend.setIgnoredKeys("photo");
        host.init("player-1");
        People player = ElteNix.getActivePlayer();
        player.setName("Ann");
        player.setEmail("ann@example.org");
        player.setPhone("123");
        player.setPhoto("ann.png");
        player.setAge(30);
        player.setCheater(true);
        // Every gender value must read back; the last one set is the one the flushed data holds,
        // which the test expects to be Female.
        for (Gender gender : Gender.values()) {
            player.setGender(gender);
            assertEquals(gender, player.getGender());
        }
        // Refused: a predefined key with a value of another type.
        player.setUserData("age", "thirty");
        // level starts at 7 and increment adds 2.5, so the sent value is 9.5.
        player.setUserData("level", 7);
        player.increment("level", 2.5);
        // append keeps duplicates (two axes) while union keeps a single "brave".
        player.append("items", "axe");
        player.append("items", "axe");
        player.union("tags", "brave");
        player.union("tags", "brave");
        // Unsetting phone makes getPhone return an empty string and sends phone as JSON null.
        player.unsetUserData("phone");

        assertEquals("Ann", player.getName());
        assertEquals("ann@example.org", player.getEmail());
        assertEquals("", player.getPhone());
        assertEquals("", player.getPhoto());
        assertEquals(30, player.getAge());
        assertTrue(player.isCheater());

        JSONObject data = flushProfile().getJSONObject(0).getJSONObject("data");
        assertEquals(9.5, data.getDouble("level"), 0);
        assertEquals(2, data.getJSONArray("items").length());
        assertEquals(1, data.getJSONArray("tags").length());
        assertTrue(data.isNull("phone"));
        assertEquals(Gender.Female.getReasonCode(), data.getInt("gender"));
    }

    @Test
    public void clearKeepsOnlyTheCheaterFlag() throws Exception {
        host.init("player-1");
        People player = ElteNix.getActivePlayer();
        player.setName("Ann");
        player.setCheater(true);
        // Clearing is sent as an entry with null data followed by an entry holding one key; the
        // name reads back empty while isCheater stays true.
        player.clearUserData();

        assertEquals("", player.getName());
        assertTrue(player.isCheater());
        JSONArray entries = flushProfile();
        assertTrue(entries.getJSONObject(0).isNull("data"));
        assertEquals(1, entries.getJSONObject(1).getJSONObject("data").length());
    }

    @Test
    public void unionKeepsACopyOfTheCallersCollection() throws Exception {
        host.init("player-1");
        People player = ElteNix.getActivePlayer();
        List<String> badges = Arrays.asList("gold", "silver");
        // Arrays.asList gives a fixed-size list that union must leave as it is: badges stays two
        // long while the sent array has three.
        player.union("badges", badges);
        player.union("badges", "bronze");

        assertEquals(Arrays.asList("gold", "silver"), badges);
        assertEquals(3, flushProfile().getJSONObject(0).getJSONObject("data").getJSONArray("badges").length());
    }
}
