/*
 * Checks the chart-type table from two sides: one test looks a type up by its own id and reads its
 * chart-type string, data layout and default item, and the other scans ids 0 to 119. The scan
 * counts the ids that resolve to a type and checks that each found type reports the id it was
 * found by.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GraphTypeTest
{
    @Test
    void chartTypeSettingsGiveItsDataLayout()
    {
        // Round-trips through the id, so fromId must hand back the very same constant, not an
        // equal copy.
        GraphType scatter = GraphType.fromId(GraphType.scatter.getId());
        assertSame(GraphType.scatter, scatter);
        assertEquals("JChart_2D_Scat", scatter.getChartType());
        assertSame(DataFormat.XY, scatter.getCategory());
        assertSame(DataItem.X_VALUE_1, scatter.getDefaultFormat());

        // The high-low-volume layout has three items; item 0 is checked as not volume and item 2
        // as volume.
        DataFormat volume = GraphType.stockHiloVolume.getCategory();
        assertEquals(3, volume.getItemCount());
        assertFalse(volume.getItem(0).isVolume());
        assertTrue(volume.getItem(2).isVolume());
    }

    @Test
    void everyTypeIsFoundByItsIdAndDualTypesHaveASecondAxis()
    {
        int found = 0;
        // Unused ids give null and are skipped; more than 80 hits in the range are required.
        for (int id = 0; id < 120; id++)
        {
            GraphType type = GraphType.fromId(id);
            if (type == null)
                continue;
            found++;
            assertEquals(id, type.getId());
            // A dual type must render in a style that supports a second axis; the type name labels
            // a failure.
            if (type.isDual())
                assertTrue(type.getRenderStyle().supportsDual(), type.getName());
        }
        assertTrue(found > 80);
        assertTrue(GraphType.barVertSideSide.isStyleSupported());
        assertFalse(GraphType.pie.isStyleSupported());
    }
}
