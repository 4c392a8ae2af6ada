/*
 * Splits text into directional runs using the standard java.text.Bidi analysis, for use behind the
 * RunLayout contract. A line is narrowed with subLayout, its runs are read by index through the
 * count, limit and level getters, and fillVisualOrder turns the embedding levels of a list of runs
 * into a display order.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.ReadingOrderType;

import java.text.Bidi;
import java.util.List;

final class BidiRunLayout extends RunLayout
{
    private Bidi bidi;

    public BidiRunLayout(String text, ReadingOrderType readingOrder)
    {
        // Only leftToRightOrder gives a left-to-right base direction; any other value, null
        // included, gives right-to-left.
        int direction = (readingOrder == ReadingOrderType.leftToRightOrder) ? Bidi.DIRECTION_LEFT_TO_RIGHT : Bidi.DIRECTION_RIGHT_TO_LEFT;
        bidi = new Bidi(text, direction);
    }

    private BidiRunLayout(Bidi bidi)
    {
        this.bidi = bidi;
    }

    @Override
    RunLayout subLayout(int start, int limit)
    {
        // The line analysis covers characters start up to limit of this paragraph and is wrapped
        // in a new layout, so this one is left as it is.
        return new BidiRunLayout(bidi.createLineBidi(start, limit));
    }

    @Override
    int getRunCount()
    {
        return bidi.getRunCount();
    }

    @Override
    int getRunLimit(int runIndex)
    {
        return bidi.getRunLimit(runIndex);
    }

    @Override
    int getRunLevel(int runIndex)
    {
        return bidi.getRunLevel(runIndex);
    }

    static void fillVisualOrder(List<RunInfo> runs, int[] visualOrder)
    {
        int size = runs.size();
        byte[] levels = new byte[size];

        for (int i = 0; i < size; ++i)
        {
            RunInfo run = runs.get(i);
            CrystalAssert.ASSERT(run.bidiLevel >= 0, "Failed Assert: run.level >= 0");
            // The assert guards the byte array that Bidi.reorderVisually needs, since a negative
            // level has no meaning there.
            levels[i] = ((Integer)run.bidiLevel).byteValue();
        }

        Object[] objects = runs.toArray();

        Bidi.reorderVisually(levels, 0, objects, 0, size);
        for (int i = 0; i < objects.length; ++i)
        {
            // indexOf maps each reordered run back to its logical index. For example, runs A, B, C
            // at levels 0, 1, 1 come back as A, C, B, so visualOrder becomes 0, 2, 1. visualOrder
            // must hold at least runs.size() entries.
            visualOrder[i] = runs.indexOf(objects[i]);
        }

    }
}
