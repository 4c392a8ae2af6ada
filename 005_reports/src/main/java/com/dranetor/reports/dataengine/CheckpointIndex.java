/*
 * Keeps ViewState checkpoints in a TreeMap keyed by the SectionInstance position of each
 * checkpoint's PageKey. It also holds direct references to the first checkpoint and to the one
 * that sorts last. addCheckpoint inserts, findCheckpoint returns the nearest checkpoint strictly
 * before a page position, thinBy removes entries to limit the map's size, and truncateAfter drops
 * the tail beyond a position. CrystalAssert checks the rule that both references are null exactly
 * when the map is empty.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

class CheckpointIndex {
    /**
     * The TreeMap has no comparator, so its SectionInstance keys must be mutually comparable.
     */
    private SortedMap entries = new TreeMap();
    private ViewState firstCheckpoint = null;
    private ViewState lastCheckpoint = null;

    CheckpointIndex() {
    }

    boolean hasFirst() {
        // Parsed as (firstCheckpoint == null) == isEmpty(), so it asserts that the reference is
        // null exactly when the map is empty.
        CrystalAssert.assertTrue(this.firstCheckpoint == null == this.entries.isEmpty());
        return this.firstCheckpoint != null;
    }

    ViewState getFirst() {
        CrystalAssert.assertTrue(this.firstCheckpoint != null);
        return this.firstCheckpoint;
    }

    boolean hasLast() {
        CrystalAssert.assertTrue(this.lastCheckpoint == null == this.entries.isEmpty());
        return this.lastCheckpoint != null;
    }

    ViewState getLast() {
        CrystalAssert.assertTrue(this.lastCheckpoint != null);
        return this.lastCheckpoint;
    }

    /**
     * When the new checkpoint and the current last both have flag A and the last sorts before the
     * new one, the last is removed first, so a run of flagged checkpoints collapses to the latest.
     * The first checkpoint ever added must start at position 0. The last reference moves only when
     * the new key sorts after it.
     */
    void addCheckpoint(ViewState checkpoint) {
        PageKey sortMode = checkpoint.getSortMode();
        SectionInstance key = sortMode.getPosition();
        if (checkpoint.isFlagA() && this.lastCheckpoint != null && this.lastCheckpoint.isFlagA() && this.lastCheckpoint.getSortMode().compareTo(sortMode) < 0) {
            CrystalAssert.assertTrue(this.entries.get(this.entries.lastKey()) == this.lastCheckpoint);
            this.entries.remove(this.entries.lastKey());
            this.lastCheckpoint = null;
        }
        // Positions must be unique; put would otherwise silently replace an existing checkpoint.
        CrystalAssert.assertTrue(!this.entries.containsKey(key));
        this.entries.put(key, checkpoint);
        if (this.firstCheckpoint == null) {
            CrystalAssert.assertTrue(sortMode.getPositionStart() == 0);
            this.firstCheckpoint = checkpoint;
        }
        if (this.lastCheckpoint == null || this.lastCheckpoint.getSortMode().compareTo(sortMode) < 0) {
            this.lastCheckpoint = checkpoint;
        }
    }

    /**
     * headMap keeps keys strictly below the page position. Example: with checkpoints at p0, p5 and
     * p9, a page at p9 gets p5's checkpoint and a page at p7 also gets p5's. With no key below,
     * the first checkpoint is returned.
     */
    ViewState findCheckpoint(PageKey currentPage) {
        CrystalAssert.assertTrue(this.firstCheckpoint != null);
        CrystalAssert.assertTrue(this.lastCheckpoint != null);
        CrystalAssert.assertTrue(!this.entries.isEmpty());
        CrystalAssert.assertTrue(this.firstCheckpoint.getSortMode().compareTo(currentPage) <= 0);
        SortedMap head = this.entries.headMap(currentPage.getPosition());
        if (head.isEmpty()) {
            return this.firstCheckpoint;
        }
        ViewState match = (ViewState)head.get(head.lastKey());
        CrystalAssert.assertTrue(match != null);
        CrystalAssert.assertTrue(currentPage.getPosition().compareTo(match.getSortMode().getPosition()) > 0);
        return match;
    }

    void thin() {
        this.thinBy(2);
    }

    /**
     * Keeps each entry whose iteration index is a multiple of modulus, plus the first and last
     * checkpoints. Example with modulus 2: five entries keep indexes 0, 2 and 4, and six entries
     * keep 0, 2, 4 and 5.
     */
    void thinBy(int modulus) {
        if (this.entries.isEmpty()) {
            return;
        }
        CrystalAssert.assertTrue(this.entries.get(this.entries.firstKey()) == this.firstCheckpoint);
        CrystalAssert.assertTrue(this.entries.get(this.entries.lastKey()) == this.lastCheckpoint);
        int n = 0;
        Iterator it = this.entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            ViewState checkpoint = (ViewState)entry.getValue();
            boolean keep = n % modulus == 0 || checkpoint == this.firstCheckpoint || checkpoint == this.lastCheckpoint;
            if (!keep) {
                // Removal goes through the iterator, the only way to delete from the entry set
                // during iteration without a ConcurrentModificationException.
                it.remove();
            }
            ++n;
        }
    }

    /**
     * tailMap is a live view starting at the position after the given one, inclusive, so clearing
     * it removes those entries from the index. The last reference is then reset to the greatest
     * remaining key, and the first checkpoint must survive.
     */
    void truncateAfter(SectionInstance position) {
        if (this.entries.isEmpty()) {
            return;
        }
        SectionInstance key = position.nextDetailCopy();
        SortedMap latest = this.entries.tailMap(key);
        CrystalAssert.assertTrue(!latest.containsValue(this.firstCheckpoint));
        latest.clear();
        CrystalAssert.assertTrue(!this.entries.isEmpty());
        this.lastCheckpoint = (ViewState)this.entries.get(this.entries.lastKey());
        CrystalAssert.assertTrue(this.lastCheckpoint != null);
    }
}
