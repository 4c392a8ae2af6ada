/*
 * Checks the line rules of grid formatting options. Grand-total lines start hidden. The horizontal
 * and vertical lines of column labels share one visibility. A width set on one line kind reaches
 * its linked kinds, and a hidden kind still has an effective width when a linked line is visible.
 * The copy constructor is independent of the original, and the line kinds map to their values and
 * indexes.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class GridObjectFormattingOptionsTest
{
    @Test
    void grandTotalLinesStartHiddenAndLabelLinesShareVisibility()
    {
        GridObjectFormattingOptions options = new GridObjectFormattingOptions();
        assertFalse(options.isLineVisible(LineInGridType.rowGrandTotalCell));
        assertFalse(options.isLineVisible(LineInGridType.columnGrandTotalLabel));
        assertTrue(options.isLineVisible(LineInGridType.cellsHorizontalLines));

        // Hiding the vertical lines of column labels also hides their horizontal lines, while the
        // row-label lines keep their own visibility.
        options.setLineVisible(LineInGridType.columnLabelsVerticalLines, false);
        assertFalse(options.isLineVisible(LineInGridType.columnLabelsHorizontalLines));
        assertTrue(options.isLineVisible(LineInGridType.rowLabelsHorizontalLines));
    }

    @Test
    void widthReachesLinkedLinesAndCountsWhenAnyOfThemIsVisible()
    {
        GridObjectFormattingOptions options = new GridObjectFormattingOptions();
        options.setObjectOptions(LineInGridType.rowLabelsHorizontalLines,
                                 new LineInGridObjectOptions(40, LineStyle.singleLine, Color.red, true));

        // The width set on row-label horizontal lines reaches the horizontal lines of cells and
        // the column grand-total cell, but not the vertical lines of cells, which stay at 0.
        assertEquals(40, options.getLineWidth(LineInGridType.cellsHorizontalLines));
        assertEquals(40, options.getLineWidth(LineInGridType.columnGrandTotalCell));
        assertEquals(0, options.getLineWidth(LineInGridType.cellsVerticalLines));
        // hidden by default, but a linked line is visible
        assertEquals(40, options.getEffectiveWidth(LineInGridType.columnGrandTotalCell));

        // Resetting the original afterwards leaves the copy's width at 40, so the copy does not
        // share its line options with the original.
        GridObjectFormattingOptions copy = new GridObjectFormattingOptions(options);
        options.setObjectOptions(LineInGridType.rowLabelsHorizontalLines, new LineInGridObjectOptions());
        assertEquals(40, copy.getLineWidth(LineInGridType.cellsHorizontalLines));
    }

    @Test
    void lineKindsFollowTheirIndex()
    {
        // There are twenty kinds, so index 20 is one past the last and fromIndex rejects it.
        assertEquals(20, LineInGridType.getAllTypes().length);
        assertEquals(LineInGridType.cellsHorizontalLines, LineInGridType.fromValue(13));
        assertThrows(IllegalArgumentException.class, () -> LineInGridType.fromIndex(20));
    }
}
