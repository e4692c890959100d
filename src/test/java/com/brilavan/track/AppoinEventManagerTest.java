/*
 * Exercises the shared manager singleton through three paths: counting ad displays, storing
 * triggers of registered events, and passing events to an appointed listener. Each test feeds
 * small maps built by the helper below, then reads the outcome back only through the manager's
 * query methods. The listener test relies on both trigger storage and display counting notifying
 * the listener.
 */
package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 用户分组统计，如调用方那样经 AppoinEventManager 使用。单例与存储在同一进程的测试间共享，
 * 所以各测试用自己的事件名和广告类型。
 */
@RunWith(RobolectricTestRunner.class)
public class AppoinEventManagerTest {
    private final AppoinEventManager manager = AppoinEventManager.getInstance();

    /**
     * Pairs up alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void displaysAreCountedPerAdTypeAndWithinTheAppWhenOutIsSetAndNotOne() {
        // All five calls add to the total of 5, but the in-app count takes only the "0" and "2"
        // calls, so an "out" of "1", an empty string or no "out" key leaves it at 2.
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_a", "out", "0"));
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_a", "out", "2"));
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_a", "out", "1"));
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_a", "out", ""));
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_a"));
        assertEquals(5, manager.queryAdTypeDisPlayCount("count_a"));
        assertEquals(2, manager.queryAdTypeDisPlayIgnoreAdOutsideCount("count_a"));
    }

    @Test
    public void otherEventNamesAndMissingMapsCountNothing() {
        manager.adTypeDisPlayCount("other_event", map("ad_type", "count_b", "out", "0"));
        // A null map must count nothing and must not throw.
        manager.adTypeDisPlayCount("dnwx_ad", null);
        assertEquals(0, manager.queryAdTypeDisPlayCount("count_b"));
        assertEquals(0, manager.queryAdTypeDisPlayIgnoreAdOutsideCount("count_b"));
    }

    @Test
    public void registeredEventStoresTriggerStatusAndTimeUnregisteredStoresNothing() {
        manager.registerMonitorEvent(new ArrayList<>(Collections.singletonList("level_up")));
        // Read before storing so the stored time must fall between this value and the time read
        // after the query.
        long before = System.currentTimeMillis();
        manager.eventTriggerStorage("level_up", map());
        manager.eventTriggerStorage("not_registered", map());

        assertTrue(manager.isQueryEventTrigger("level_up"));
        long time = manager.queryEventTriggerNewTime("level_up");
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertFalse(manager.isQueryEventTrigger("not_registered"));
        // An event that was never stored reads -1 rather than 0.
        assertEquals(-1L, manager.queryEventTriggerNewTime("not_registered"));
    }

    @Test
    public void appointedListenerHearsItsEventAndAnEmptyNameOrNullListenerKeepsIt() {
        List<String> heard = new ArrayList<>();
        manager.setAppointEventListener("pay_done", (name, map) -> heard.add(name + ":" + map.get("sum")));
        // These two registrations must leave the pay_done listener in place; heard ending with a
        // single entry shows that neither one was called.
        manager.setAppointEventListener("", (name, map) -> heard.add("empty name"));
        manager.setAppointEventListener("other_event", null);
        manager.eventTriggerStorage("pay_done", map("sum", "6"));
        manager.eventTriggerStorage("other_event", map("sum", "1"));
        assertEquals(Collections.singletonList("pay_done:6"), heard);

        manager.setAppointEventListener("dnwx_ad", (name, map) -> heard.add(name + ":" + map.get("ad_type")));
        manager.adTypeDisPlayCount("dnwx_ad", map("ad_type", "count_c"));
        // Index 1 because index 0 still holds the pay_done entry from the first half.
        assertEquals("dnwx_ad:count_c", heard.get(1));
    }
}
