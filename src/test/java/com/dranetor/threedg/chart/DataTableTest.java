/*
 * Exercises DataTable storage. It covers a write far outside the initial 2x2 grid, NaN stored as
 * an empty cell, per-cell flags, and row removal shifting later rows up. It also checks that a
 * copy made through DataStorageFactory keeps its own values and flags once the source changes.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DataTableTest
{
    @Test
    void gridValuesAcrossChunksRemovalAndCopies()
    {
        DataTable table = new DataTable(new double[][] {{1, 2}, {3, Double.NaN}});
        // Writing at row 40, column 20 grows the table, and the row stop becomes 40.
        table.setNumber(40, 20, 7.5);
        assertEquals(7.5, table.getNumber(40, 20));
        assertEquals(40, table.getSize().getRowStop());
        // The NaN cell is held as no cell at all: getCell gives null, while getNumber still gives
        // NaN.
        assertNull(table.getCell(1, 1));
        assertTrue(Double.isNaN(table.getNumber(1, 1)));
        assertFalse(table.getFlag(0, 1));
        table.setFlag(0, 1, true);

        // The copy is taken after the flag is set and before the removal, so it must keep both the
        // old row 0 and the flag.
        Assignable copy = DataStorageFactory.createWith(DataStorageFactory.FILE, table);
        table.removeRow(0);
        // Removing row 0 moves the old row 1 up, so (0, 0) now holds 3 and the row stop drops from
        // 40 to 39.
        assertEquals(3.0, table.getNumber(0, 0));
        assertEquals(39, table.getSize().getRowStop());
        DataTable kept = (DataTable) copy;
        assertEquals(1.0, kept.getNumber(0, 0));
        assertTrue(kept.getFlag(0, 1));
        // An unknown storage kind such as 2 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DataStorageFactory.create(2));
    }
}
