/*
 * Holds the symbol settings of a map theme: colors, symbol identity, size, label text and font
 * styling, rotation and visibility flags. readFrom and writeTo move these fields through an
 * archive record the caller has already opened, in one fixed order, and both end that record. The
 * two methods must therefore list the fields identically.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;

public class MapSymbolStyle
{
    Color fillColor;
    String symbolName;
    boolean filled;
    int symbolIndex;
    boolean visible;
    int symbolSize;
    /**
     * Created anew by each readFrom. writeTo reads its fields, so it must be set before writing.
     */
    SymbolDetails labelDetails;
    Color borderColor, shadowColor;
    boolean transparent;
    boolean outlined;
    int rotation;
    boolean hidden;
    
    /**
     * The caller has already identified the record (MapStyle reads its type before calling here).
     * Each field is read in the order writeTo writes it, with yOffset before xOffset.
     */
    public void readFrom(final ITslvInputRecordArchive ia, final ReportDefinition rd) throws ArchiveException {
        this.fillColor = ia.loadColor();
        this.symbolName = ia.loadString();
        this.filled = ia.loadBoolean();
        this.symbolIndex = ia.readInt();
        this.visible = ia.loadBoolean();
        // symbolSize, labelDetails.fontSize, labelDetails.alignment and rotation go through
        // readByte and writeByte, while symbolIndex and the offsets use readInt and writeInt.
        // Changing the method on one side means changing the other.
        this.symbolSize = ia.readByte();
        this.labelDetails = new SymbolDetails();
        this.labelDetails.text = ia.loadString();
        this.labelDetails.yOffset = ia.readInt();
        this.labelDetails.xOffset = ia.readInt();
        this.labelDetails.bold = ia.loadBoolean();
        this.labelDetails.italic = ia.loadBoolean();
        this.labelDetails.underline = ia.loadBoolean();
        this.labelDetails.strikeout = ia.loadBoolean();
        this.labelDetails.fontSize = ia.readByte();
        this.labelDetails.alignment = ia.readByte();
        this.borderColor = ia.loadColor();
        this.shadowColor = ia.loadColor();
        this.transparent = ia.loadBoolean();
        this.outlined = ia.loadBoolean();
        this.rotation = ia.readByte();
        this.hidden = ia.loadBoolean();
        // Ends the record started by the caller.
        ia.endRecord();
    }
    
    public void writeTo(final ITslvOutputRecordArchive oa, final ReportDefinition reportDef) throws ArchiveException {
        oa.storeColor(this.fillColor);
        oa.storeString(this.symbolName);
        oa.storeBoolean(this.filled);
        oa.writeInt(this.symbolIndex);
        oa.storeBoolean(this.visible);
        oa.writeByte(this.symbolSize);
        oa.storeString(this.labelDetails.text);
        oa.writeInt(this.labelDetails.yOffset);
        oa.writeInt(this.labelDetails.xOffset);
        oa.storeBoolean(this.labelDetails.bold);
        oa.storeBoolean(this.labelDetails.italic);
        oa.storeBoolean(this.labelDetails.underline);
        oa.storeBoolean(this.labelDetails.strikeout);
        oa.writeByte(this.labelDetails.fontSize);
        oa.writeByte(this.labelDetails.alignment);
        oa.storeColor(this.borderColor);
        oa.storeColor(this.shadowColor);
        oa.storeBoolean(this.transparent);
        oa.storeBoolean(this.outlined);
        oa.writeByte(this.rotation);
        oa.storeBoolean(this.hidden);
        oa.endRecord();
    }
    
    /**
     * Label settings. As an inner class, each instance is tied to its MapSymbolStyle.
     */
    class SymbolDetails
    {
        public String text;
        public int xOffset;
        public int yOffset;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strikeout;
        public int fontSize;
        public int alignment;
    }
}
