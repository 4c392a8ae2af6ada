/*
 * Adds cell formats to a BIFFFontTable and checks which font index each one gets: a plain format
 * gets the default font, and equal formats share one font record. Bold and size are read back from
 * the font at the returned index.
 */
package com.dranetor.reports.exporters.excel.libs.biff.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFColorTable;

import org.junit.jupiter.api.Test;

class BIFFFontTableTest
{
    @Test
    void cellFormatsShareFontRecords()
    {
        // The font table is built on a color table.
        BIFFFontTable fonts = new BIFFFontTable(new BIFFColorTable());

        // a new format uses the workbook's default font, which is always index 0
        assertEquals(0, fonts.addCellFont(new BIFFCellFormat()));

        BIFFCellFormat bold = new BIFFCellFormat();
        bold.bold = true;
        bold.fontSize = 12.0f;
        // A 12-point bold format.
        short index = fonts.addCellFont(bold);
        // The first font added after the defaults gets index 5, as checked here.
        assertEquals(5, index);
        // A clone with equal settings gets the same index, so no second record is made.
        assertEquals(index, fonts.addCellFont(bold.clone()));
        assertTrue(fonts.getFont(index).isBold());
        // 12 points gives a height of 240, twenty units per point.
        assertEquals(240, fonts.getFont(index).getHeight());
    }
}
