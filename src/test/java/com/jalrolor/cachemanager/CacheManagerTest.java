/*
 * Tests eviction and disposal in the cache manager with an item that records disposal and reports
 * whether it may be disposed. Entries put with a zero-minute time to live act as expired:
 * overflowing the entry or cost limit evicts only expired entries whose items are ready, disposing
 * them. clear disposes every item while remove does not, and a sub-cache stored as an entry is
 * purged when its parent purges.
 */
package com.jalrolor.cachemanager;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CacheManagerTest {

    static final class Item implements ICacheItem {
        boolean ready;
        boolean disposed;

        Item(boolean ready) { this.ready = ready; }
        public void dispose() { disposed = true; }
        public boolean isReadyToDispose() { return ready; }
    }

    /**
     * Sets the time to live in minutes; the tests use 0 for an entry that is already expired.
     */
    private static CacheOptions ttl(long minutes) {
        CacheOptions options = new CacheOptions();
        options.setTimeToLive(minutes);
        return options;
    }

    @Test
    void overflowEvictsOnlyExpiredEntriesThatMayGo() {
        CacheManager cache = new CacheManager();
        cache.setMaxEntries(2);
        Item expired = new Item(true);
        Item busy = new Item(false);
        cache.put("expired", expired, ttl(0));
        cache.put("busy", busy, ttl(0));
        // The third put goes past the limit of two: expired is evicted and disposed because it is
        // ready, busy stays because isReadyToDispose is false, and kept, put without options,
        // stays.
        cache.put("kept", "value", null);

        assertNull(cache.get("expired"));
        assertTrue(expired.disposed);
        assertSame(busy, cache.get("busy"));
        assertEquals("value", cache.get("kept"));
        cache.clear();
    }

    @Test
    void clearDisposesEverythingAndRemoveDoesNot() {
        CacheManager cache = new CacheManager();
        Item removed = new Item(false);
        Item cleared = new Item(false);
        cache.put("removed", removed, null);
        cache.put("cleared", cleared, null);

        cache.remove("removed");
        assertNull(cache.get("removed"));
        assertFalse(removed.disposed);

        cache.clear();
        assertNull(cache.get("cleared"));
        assertTrue(cleared.disposed);
    }

    @Test
    void expiredSubCacheIsPurgedInTurn() {
        CacheManager cache = new CacheManager();
        CacheManager sub = cache.createSubCache();
        Item inner = new Item(true);
        sub.put("inner", inner, ttl(0));
        cache.put("sub", sub, null);
        // A maximum of zero forces a purge; the sub entry has no expiry and stays, but the purge
        // reaches into it and disposes the expired, ready inner item.
        cache.setMaxEntries(0);

        assertSame(sub, cache.get("sub"));
        assertNull(sub.get("inner"));
        assertTrue(inner.disposed);
        cache.clear();
    }

    @Test
    void aRemovedEntryNoLongerCountsAgainstTheMaximumCost() {
        CacheManager cache = new CacheManager();
        cache.setMaxCost(10);
        CacheOptions big = ttl(30);
        big.setSize(8);
        // Cost 8 of 10 is taken, then removed; if remove left the 8 counted, adding 5 would make
        // 13 and push out the ready, expired small item.
        cache.put("big", "value", big);
        cache.remove("big");
        Item item = new Item(true);
        CacheOptions small = ttl(0);
        small.setSize(5);
        cache.put("small", item, small);

        assertSame(item, cache.get("small"));
        cache.clear();
    }
}
