/*
 * Checks how findFormat picks one of nine grid formats: the index is the row type capped at two,
 * times three, plus the column type capped at two.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GridFormatTest
{
    @Test
    void formatIsPickedByRowAndColumnTypeCappedAtTwo()
    {
        FontManager fonts = new FontManager();
        List grids = new ArrayList();
        for (int i = 0; i < 9; i++)
            grids.add(new GridFormat(fonts));

        assertSame(grids.get(0), GridFormat.findFormat((short) 0, (short) 0, grids));
        // Row 1 and column 5 give 1 × 3 + min(5, 2) = 5.
        assertSame(grids.get(5), GridFormat.findFormat((short) 1, (short) 5, grids));
        // Row 4 and column 1 give min(4, 2) × 3 + 1 = 7.
        assertSame(grids.get(7), GridFormat.findFormat((short) 4, (short) 1, grids));
        // Row 2 and column 2 give index 8, which is past the end of this eight-item sublist, so
        // the result is null; a null list is rejected instead.
        assertNull(GridFormat.findFormat((short) 2, (short) 2, grids.subList(0, 8)));
        assertThrows(IllegalArgumentException.class, () -> GridFormat.findFormat((short) 0, (short) 0, null));
    }
}
