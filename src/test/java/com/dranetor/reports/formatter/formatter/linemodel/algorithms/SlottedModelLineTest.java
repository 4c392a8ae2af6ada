/*
 * Checks SlottedModelLine's free horizontal slots and its height as layout units are added to the
 * line and taken out again.
 */
package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.TwipRect;

import org.junit.jupiter.api.Test;

class SlottedModelLineTest
{
    @Test
    void unitsTakeTheirRangeOutOfTheFreeSlotsUntilTheyLeaveTheLine()
    {
        SlottedModelLine line = new SlottedModelLine(1000, 240);
        LayoutUnit unit = new LayoutUnit(1, null, new TwipRect(500, 760, 900, 1000));
        line.addUnit(unit);

        // The unit spans x 500 to 900, so 0 to 400 and 1000 to 1200 are free and 600 to 700 is
        // not; the line keeps its 240 bottom.
        assertTrue(line.isSpaceAvailable(0, 400));
        assertFalse(line.isSpaceAvailable(600, 700));
        assertTrue(line.isSpaceAvailable(1000, 1200));
        assertEquals(240, line.getExtendedBottom());

        // Merging takes the unit off the line and gives its range back.
        line.mergeUnit(unit);
        assertEquals(0, line.getUnitCount());
        assertTrue(line.isSpaceAvailable(600, 700));
    }

    @Test
    void aUnitAtLeftOneLeavesNoFreeSpaceBeforeIt()
    {
        SlottedModelLine line = new SlottedModelLine(1000, 240);
        line.addUnit(new LayoutUnit(1, null, new TwipRect(1, 760, 900, 1000)));
        // A unit starting at x 1 leaves no free slot before it.
        assertFalse(line.isSpaceAvailable(0, 400));

        SlottedModelLine atZero = new SlottedModelLine(1000, 240);
        atZero.addUnit(new LayoutUnit(1, null, new TwipRect(0, 760, 1000, 1000)));
        SlottedModelLine.ShrinkStruct shrink = new SlottedModelLine.ShrinkStruct();
        assertTrue(atZero.canShrinkToFit(new LayoutUnit(1, null, new TwipRect(990, 760, 2000, 1000)), 160, 160, shrink));
        // The new unit starts at 990, inside the 0 to 1000 unit, and must shrink its left side by
        // 1000 - 990 + 1 = 11.
        assertEquals(11, shrink.leftShrink);
    }

    @Test
    void removingTheTallestUnitLowersTheLineHeight()
    {
        SlottedModelLine line = new SlottedModelLine(1000, 0);
        LayoutUnit tall = new LayoutUnit(1, null, new TwipRect(0, 500, 400, 1000));
        line.addUnit(tall);
        line.addUnit(new LayoutUnit(1, null, new TwipRect(600, 760, 900, 1000)));
        line.clearUnits();
        // The tall unit, 500 high, sets the height; removing it leaves the 240 high unit's height.
        assertEquals(500, line.getLineHeight());

        line.mergeUnit(tall);
        assertEquals(240, line.getLineHeight());
    }
}
