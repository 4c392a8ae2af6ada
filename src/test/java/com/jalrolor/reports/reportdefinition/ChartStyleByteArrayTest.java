/*
 * Sets a range of chart style fields, including the title font, a legend alias and one colour,
 * writes the style to bytes and reads them into a fresh style. Each field that was set must come
 * back equal. Writing the copy again must give the same bytes, so the byte form keeps everything
 * it writes.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.enums.ChartEnums;
import java.awt.Color;
import org.junit.jupiter.api.Test;

/** A chart style's byte form (the undo snapshot of a chart-style change) reads back as the same style. */
class ChartStyleByteArrayTest
{
    @Test
    void byteFormReadsBackTheSameStyle()
    {
        ChartStyle style = new ChartStyle();
        style.setType(ChartEnums.Type.PIE);
        style.setTitle("Sales");
        style.setFootnotePercent(true);
        style.setMaximumValue(250.5);
        style.setXDivisions(4);
        style.setLegendOn(true);
        // The title font's fields are public and are set in place on the object that getTitleFont
        // returns.
        style.getTitleFont().fontName = "Arial";
        style.getTitleFont().size = 12.5f;
        style.putLegendAlias("Q1", "First quarter");
        style.addColor(new Color(10, 20, 30));

        byte[] bytes = style.toByteArray();
        assertNotNull(bytes);
        ChartStyle copy = new ChartStyle();
        copy.fromByteArray(bytes);

        assertEquals(ChartEnums.Type.PIE, copy.getType());
        assertEquals("Sales", copy.getTitle());
        assertTrue(copy.isFootnotePercent());
        assertEquals(250.5, copy.getMaximumValue());
        assertEquals(4, copy.getXDivisions());
        assertTrue(copy.isLegendOn());
        assertEquals(style.getTitleFont(), copy.getTitleFont());
        assertEquals("First quarter", copy.getLegendAliasText("Q1"));
        // The one colour added is read back at index 0.
        assertEquals(new Color(10, 20, 30), copy.getColor(0));
        // Equal bytes on the second write catch a field that reads back differently even when no
        // assert above names it.
        assertArrayEquals(bytes, copy.toByteArray());
    }
}
