/*
 * Tests ChartTypeTable. table() writes a name into the context's character buffer and sets the
 * group type, variant, subtype and flag fields. lookupPosition then fills a Pair with a position
 * and returns true on a match, or sets -1, -1 and returns false otherwise. A third test puts a
 * ChartOptions entry at index 2 and checks that applyTickDefaults copies its tick count and index
 * range.
 */
package com.dranetor.threedg.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChartTypeTableTest
{
    private static ChartTypeTable table(String name, int groupType, int variant, int subtype, int flag)
    {
        ChartTypeTable table = new ChartTypeTable();
        // getChars copies the name into the start of nameChars; the buffer must be at least that
        // long, and any characters after it keep their old values.
        name.getChars(0, name.length(), table.context.nameChars, 0);
        table.context.field_0_groupType = groupType;
        table.context.field_2_chartVariant = variant;
        // Subtype and flag are shorts, so the int arguments are cast.
        table.context.field_4_subtype = (short) subtype;
        table.context.field_3_flag = (short) flag;
        return table;
    }

    @Test
    void findsTypeByFullOrTrimmedNameAndAllQualifiers()
    {
        Pair pair = new Pair();
        assertTrue(table("Bars", 2, 1, 1, 0).lookupPosition(pair));
        assertEquals(2, pair.first);
        assertEquals(6, pair.second);

        // the name may also start at the second character
        assertTrue(table("x3D.Surface", 3, 0, 0, 0).lookupPosition(pair));
        assertEquals(0, pair.first);
        assertEquals(15, pair.second);
    }

    @Test
    void reportsNoPositionWhenAQualifierDiffers()
    {
        Pair pair = new Pair();
        // Variant 3 instead of 1 fails the match and sets both halves of the pair to -1.
        assertFalse(table("Bars", 2, 3, 1, 0).lookupPosition(pair));
        assertEquals(-1, pair.first);
        assertEquals(-1, pair.second);
        // right name and qualifiers, wrong group type
        assertFalse(table("Bars", 3, 1, 1, 0).lookupPosition(pair));
        assertEquals(-1, pair.first);
    }

    @Test
    void labelCountFrom1000TakesTickDefaultsFromItsEntry()
    {
        ChartTypeTable table = new ChartTypeTable();
        ChartOptions defaults = new ChartOptions();
        defaults.tickCount = 5;
        defaults.startIndex = 1;
        defaults.endIndex = 4;
        table.chartOptions[2] = defaults;
        ChartOptions options = new ChartOptions();
        // A label count of 1002 selects entry 1002 - 1000 = 2, where the defaults were placed.
        options.labelCount = 1002;
        table.applyTickDefaults(options);
        assertEquals(5, options.tickCount);
        assertEquals(1, options.startIndex);
        assertEquals(4, options.endIndex);
    }
}
