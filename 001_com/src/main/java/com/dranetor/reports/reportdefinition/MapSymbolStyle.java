/*
 * Holds the symbol settings of a map style and reads or writes them as the body of the 0x2212
 * theme record that MapStyle opens. load and save handle the same fields in the same order and
 * widths (colours, strings, booleans, 16-bit signed and 32-bit values), with the nested symbol
 * description in the middle. Because of this, a change on one side must be mirrored on the other.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;

public class MapSymbolStyle
{ 
    /**
     * MapStyle.loadFields has already read the record header, so reading starts at the first
     * field. The closing skipRestOfRecord moves past any bytes beyond isVisible.
     */
    public void load(ITslvInputRecordArchive inputRA, ReportDefinitionModel archiveContext)
        throws ArchiveException
    {
        this.fillColour = inputRA.loadColour();
        this.symbolName = inputRA.loadString();
        this.transparent = inputRA.loadBoolean();
        this.symbolType = inputRA.loadInt32();
        this.hasBorder = inputRA.loadBoolean();
        this.borderWidth = inputRA.loadInt16s();

        // Each load creates a new SymbolInfo, replacing any earlier one.
        symbolInfo = new SymbolInfo();
        symbolInfo.name = inputRA.loadString();
        symbolInfo.size = inputRA.loadInt32();
        symbolInfo.rotation = inputRA.loadInt32();
        symbolInfo.visible = inputRA.loadBoolean();
        symbolInfo.filled = inputRA.loadBoolean();
        symbolInfo.outlined = inputRA.loadBoolean();
        symbolInfo.bordered = inputRA.loadBoolean();
        symbolInfo.xOffset = inputRA.loadInt16s();
        symbolInfo.yOffset = inputRA.loadInt16s();

        this.borderColour = inputRA.loadColour();
        this.backColour = inputRA.loadColour();
        this.autoScale = inputRA.loadBoolean();
        this.useColour = inputRA.loadBoolean();

        this.angle = inputRA.loadInt16s();
        this.isVisible = inputRA.loadBoolean();

        inputRA.skipRestOfRecord();
    }
    
    //  data members
    Color           fillColour;
    String          symbolName;
    boolean         transparent;
    int             symbolType;
    boolean         hasBorder;
    int             borderWidth;
    SymbolInfo      symbolInfo;
    Color           borderColour;
    Color           backColour;
    boolean         autoScale;
    boolean         useColour;
    int             angle;
    boolean         isVisible;
    
    /**
     * As an inner class, each SymbolInfo belongs to the MapSymbolStyle that created it.
     */
    class SymbolInfo
    {
         public String name;
         public int size;
         public int rotation;
         public boolean visible; 
         public boolean filled; 
         public boolean outlined;
         public boolean bordered;
         public int xOffset;
         public int yOffset;
    }
    
    /**
     * save reads symbolInfo's fields, so it expects load to have set symbolInfo first. It ends the
     * record that MapStyle.save started.
     */
    public void save(ITslvOutputRecordArchive oa, ReportDefinitionModel archiveContext)
        throws ArchiveException
    {
        oa.storeColour(fillColour);
        oa.storeString(symbolName);
        oa.storeBoolean(transparent);
        oa.storeInt32(symbolType);

        oa.storeBoolean(hasBorder);
        oa.storeInt16s(borderWidth);

        oa.storeString(symbolInfo.name);

        oa.storeInt32(symbolInfo.size);
        oa.storeInt32(symbolInfo.rotation);
        oa.storeBoolean(symbolInfo.visible);
        oa.storeBoolean(symbolInfo.filled);
        oa.storeBoolean(symbolInfo.outlined);
        oa.storeBoolean(symbolInfo.bordered);
        oa.storeInt16s(symbolInfo.xOffset);
        oa.storeInt16s(symbolInfo.yOffset);

        oa.storeColour(borderColour);
        oa.storeColour(backColour);
        oa.storeBoolean(autoScale);
        oa.storeBoolean(useColour);

        oa.storeInt16s(angle);
        oa.storeBoolean(isVisible);
        oa.endRecord();

     }
}
