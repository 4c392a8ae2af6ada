/*
 * Tests that a MapStyle with a graduated-symbol theme and a symbol style survives a save and load
 * through the record archives over an in-memory file. The style is written with
 * TslvOutputRecordArchive, that archive is closed, and the same memory file is then read back with
 * TslvInputRecordArchive.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MapEnums;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class MapStyleTest
{
    /** A graduated symbol style is saved as its main record and one symbol record, and loads back. */
    @Test
    void symbolThemeSavesAndLoadsBack() throws Exception
    {
        MapStyle style = new MapStyle();
        style.themeType = MapEnums.ThemeType.graduatedSymbol;
        style.name = style.legendTitle = style.legendCaption = "m";
        style.symbolStyle = new MapSymbolStyle();
        style.symbolStyle.symbolName = "dot";
        style.symbolStyle.fillColour = style.symbolStyle.borderColour = style.symbolStyle.backColour = Color.red;
        // SymbolInfo is an inner class of MapSymbolStyle, so it needs an enclosing instance, hence
        // the symbolStyle.new form.
        style.symbolStyle.symbolInfo = style.symbolStyle.new SymbolInfo();
        style.symbolStyle.symbolInfo.name = "dot";
        style.symbolStyle.symbolInfo.size = 12;

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        // The same 3072 is passed to the input archive below, so both sides use equal values.
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 3072);
        style.save(out, null);
        out.close();

        MapStyle loaded = MapStyle.load(new TslvInputRecordArchive(file.openInputStream(), 3072), null);
        // Theme types are compared through value() rather than as enum constants.
        assertEquals(MapEnums.ThemeType.graduatedSymbol.value(), loaded.themeType.value());
        assertEquals("dot", loaded.symbolStyle.symbolName);
        assertEquals(12, loaded.symbolStyle.symbolInfo.size);
    }
}
