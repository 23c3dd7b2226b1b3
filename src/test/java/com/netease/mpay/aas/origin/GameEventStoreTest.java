/*
 * Two events are serialised with toJson and written to the default preferences under
 * "game_events_key" joined by '$'. GameEventStore.init then reads that legacy value, and
 * loadEvents returns the events in order with key, role session, online time and role id intact.
 * Saving a single event and calling init again must still give one event, so a second init does
 * not add the legacy pair back.
 */
package com.netease.mpay.aas.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Anti-addiction events outlive the process: events an older version kept '$'-separated in
 * the default preferences are moved into the engine's store once, and a stored event comes back
 * with its role session and play time; the next event of a session gets a key of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEventStoreTest {
    @Test
    public void legacyEventsAreMigratedOnceAndComeBackWhole() {
        Context context = RuntimeEnvironment.getApplication();
        GameEvent enter = new GameEvent(EventType.ENTER, AasRoleInfo.create("sn1", 3, "uid1", "role1", 7, "ad", "tk"));
        // Built from the ENTER event, so it carries the same role, yet the assertNotEquals below
        // shows it gets its own key.
        GameEvent timing = new GameEvent(EventType.TIMING, enter);
        timing.setRoleEnterSN("rsn1");
        timing.setOnlineTime(120);
        assertNotEquals(enter.getKey(), timing.getKey());
        // The legacy layout: serialised events separated by '$'.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("game_events_key", enter.toJson() + "$" + timing.toJson()).apply();

        GameEventStore.init(context);
        ArrayList<GameEvent> events = GameEventStore.loadEvents();

        assertEquals(Arrays.asList(EventType.ENTER, EventType.TIMING), Arrays.asList(events.get(0).type, events.get(1).type));
        GameEvent restored = events.get(1);
        assertEquals(timing.getKey(), restored.getKey());
        assertEquals("rsn1", restored.roleEnterSN);
        assertEquals(120, restored.onlineTime);
        assertEquals("role1", restored.roleId);

        // Replaces the store with one event; if the legacy value were migrated again on this init,
        // loadEvents would return more than one.
        GameEventStore.saveEvents(new ArrayList<GameEvent>(Arrays.asList(restored)));
        GameEventStore.init(context);
        assertEquals(1, GameEventStore.loadEvents().size());
    }
}
