/*
 * Treats the whole text as one left-to-right run at level 0, with no directional analysis. The
 * reading order is accepted but ignored, and the visual order always matches the logical order.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.ReadingOrderType;

import java.util.List;

class NonBidiRunLayout extends RunLayout
{
    int length;

    public NonBidiRunLayout(String text, ReadingOrderType readingOrder)
    {
        length = text.length();
    }

    private NonBidiRunLayout(int length)
    {
        this.length = length;
    }

    @Override
    RunLayout subLayout(int start, int limit)
    {
        // A sub layout keeps only the length of the range; for example, start 3 and limit 10 give
        // a single run of length 7.
        return new NonBidiRunLayout(limit - start);
    }

    @Override
    int getRunCount()
    {
        return 1;
    }

    @Override
    int getRunLimit(int runIndex)
    {
        CrystalAssert.ASSERT(runIndex == 0);
        return length;
    }

    @Override
    int getRunLevel(int runIndex)
    {
        return 0;
    }

    static void fillVisualOrder(List<RunInfo> runs, int[] visualOrder)
    {
        int size = runs.size();
        for (int i = 0; i < size; ++i)
        {
            // Each run is shown in its logical position, so the order is the identity mapping.
            visualOrder[i] = i;
        }
    }
}
