package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps a sorted map of SummaryStates that allow us to retrieve an easy checkpoint for
 * jumping to a certain place in the data.
 */
class CheckpointMap
{
    /**
     * Keyed by section instance, one checkpoint per instance. first and last are null exactly when
     * the map is empty.
     */
    private SortedMap checkpoints = new TreeMap();
    private SummaryState first = null;
    private SummaryState last = null;

    boolean hasFirst()
    {
        CrystalAssert.assertTrue((first == null) == checkpoints.isEmpty());
        return (first != null);
    }

    SummaryState getFirst()
    {
        CrystalAssert.assertTrue(first != null);
        return first;
    }

    boolean hasLast()
    {
        CrystalAssert.assertTrue((last == null) == checkpoints.isEmpty());
        return (last != null);
    }

    SummaryState getLast()
    {
        CrystalAssert.assertTrue(last != null);
        return last;
    }

    void add(SummaryState summary)
    {
        DataPosition position = summary.getPosition();
        SectionInstance section = position.getSectionInstance();

        // If the last item we added is synced (safe to jump-to again, finished)
        // and the last item is before our current position, then it is the last
        // checkpoint before we reach the end of our group.  We now no longer need this
        // checkpoint.
        if (summary.isSynced() && (last != null) && last.isSynced()
                && (last.getPosition().compareTo(position) < 0))
        {
            // A synced last checkpoint that lies before the new one is always the final map entry,
            // and it is removed here.
            CrystalAssert.assertTrue(checkpoints.get(checkpoints.lastKey()) == last);
            checkpoints.remove(checkpoints.lastKey());
            // Cleared so the new summary becomes last below.
            last = null;
        }

        CrystalAssert.assertTrue(!checkpoints.containsKey(section));

        checkpoints.put(section, summary);

        if (first == null)
        {
            // The first checkpoint ever added must be at section index 0.
            CrystalAssert.assertTrue(position.getSectionIndex() == 0);
            first = summary;
        }

        if ((last == null) || (last.getPosition().compareTo(position) < 0))
            last = summary;
    }

    /**
     * Return the closest checkpoint before the section of the parameter,
     * or the first checkpoint if there is none.
     */
    SummaryState
    findCheckpointBefore(DataPosition position)
    {
        CrystalAssert.assertTrue(first != null);
        CrystalAssert.assertTrue(last != null);
        CrystalAssert.assertTrue(!checkpoints.isEmpty());
        CrystalAssert.assertTrue(first.getPosition().compareTo(position) <= 0);

        // headMap excludes the position's own section, so a checkpoint in that same section is
        // never returned.
        SortedMap tailMap = checkpoints.headMap(position.getSectionInstance());

        if (tailMap.isEmpty())
            return first;

        SummaryState before = (SummaryState)tailMap.get(tailMap.lastKey());
        CrystalAssert.assertTrue(before != null);
        CrystalAssert.assertTrue(position.getSectionInstance().compareTo(before.getPosition().getSectionInstance()) > 0);

        return before;
    }

    void prune()
    {
        // Keeps every second checkpoint, plus the first and the last.
        thinOut(2);
    }

    /**
     * Thins out any checkpoints whose index is not divisible by stepSize.
     * The sorted order of the map will still be maintained.  We will keep the very
     * first and very last checkpoints.
     */
    void thinOut(int stepSize)
    {
        if (checkpoints.isEmpty())
            return;

        CrystalAssert.assertTrue(checkpoints.get(checkpoints.firstKey()) == first);
        CrystalAssert.assertTrue(checkpoints.get(checkpoints.lastKey()) == last);

        int index = 0;
        for (Iterator iterator = checkpoints.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            SummaryState summary = (SummaryState)entry.getValue();
            // Positions are counted before removal. For example, stepSize 2 over 5 entries keeps
            // positions 0, 2 and 4. The first and last are kept at any position.
            if ((index % stepSize != 0) && (summary != first) && (summary != last))
                iterator.remove();
            index++;
        }
    }

    /**
     * Discards the checkpoints after the given section.
     */
    void truncateAfter(SectionInstance section)
    {
        if (checkpoints.isEmpty())
            return;

        // Drop every checkpoint from the next section instance on.
        SectionInstance nextSection = section.nextInstance();
        // The tail starts at the next instance, so the given section's own checkpoint stays.
        // Clearing this view removes the entries from checkpoints.
        SortedMap tailMap = checkpoints.tailMap(nextSection);
        CrystalAssert.assertTrue(!tailMap.containsValue(first));
        tailMap.clear();
        CrystalAssert.assertTrue(!checkpoints.isEmpty());

        // last is moved to the new final entry.
        last = (SummaryState)checkpoints.get(checkpoints.lastKey());
        CrystalAssert.assertTrue(last != null);
    }
}
