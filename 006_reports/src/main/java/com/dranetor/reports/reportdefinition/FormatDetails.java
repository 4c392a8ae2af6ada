/*
 * Holds the text and border formatting of one record and moves it to and from a binary record
 * archive. read pulls each field in a fixed sequence through the reader's typed load methods, and
 * write stores the same fields in the same sequence with matching types. The two sequences must
 * stay identical, because a field moved in one but not the other shifts every later value. write
 * dereferences borderFormat, so it needs that field set, for example by an earlier read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;

/**
 * Holds text format and border settings that are read from and written to a binary stream.
 */
public class FormatDetails {
        Color foreColor;
        String fontName;
        boolean underline;
        int fontSize;
        boolean strikeThrough;
        int alignment;
        BorderFormat borderFormat;
        Color backColor;
        Color borderColor;
        boolean suppressed;
        boolean canGrow;
        int maxLines;
        boolean closeAtPageBottom;

    /**
     * Border settings travel inline within the same record, between alignment and the back colour,
     * not as a separate record.
     */
    class BorderFormat  {
        public String name;
        public int lineWidth;
        public int lineStyle;
        public boolean drawLeft;
        public boolean drawTop;
        public boolean drawRight;
        public boolean drawBottom;
        public int leftPadding;
        public int rightPadding;
    }

    public void read(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition reportRoot)
        throws ArchiveException    {

        foreColor = reader.loadColour();
        fontName = reader.loadString();
        underline = reader.loadBoolean();
        // Sizes, line width and line style use signed 16-bit loads, while alignment, paddings and
        // maxLines use 32-bit loads; write must use the matching widths.
        fontSize = reader.loadInt16s();
        strikeThrough = reader.loadBoolean();
        alignment = reader.loadInt32();
        // A new BorderFormat is built on every read, so no border value from an earlier read
        // survives.
        borderFormat = new BorderFormat();
        borderFormat.name = reader.loadString();
        borderFormat.lineWidth = reader.loadInt16s();
        borderFormat.lineStyle = reader.loadInt16s();
        borderFormat.drawLeft = reader.loadBoolean();
        borderFormat.drawTop = reader.loadBoolean();
        borderFormat.drawRight = reader.loadBoolean();
        borderFormat.drawBottom = reader.loadBoolean();
        borderFormat.leftPadding = reader.loadInt32();
        borderFormat.rightPadding = reader.loadInt32();
        backColor = reader.loadColour();
        borderColor = reader.loadColour();
        suppressed = reader.loadBoolean();
        canGrow = reader.loadBoolean();
        maxLines = reader.loadInt32();
        closeAtPageBottom = reader.loadBoolean();
        // Skipping the remainder lets a record that carries extra trailing data still load; write
        // stores nothing after closeAtPageBottom.
        reader.skipRestOfRecord();
    }

    public void write(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.ReportDefinition reportRoot)
        throws ArchiveException    {

        writer.storeColour(foreColor);
        writer.storeString(fontName);
        writer.storeBoolean(underline);
        // fontSize goes out through the 16-bit store, matching the loadInt16s used for it in read.
        writer.storeInt16s(fontSize);
        writer.storeBoolean(strikeThrough);
        writer.storeInt32(alignment);
        writer.storeString(borderFormat.name);
        writer.storeInt16s(borderFormat.lineWidth);
        writer.storeInt16s(borderFormat.lineStyle);
        writer.storeBoolean(borderFormat.drawLeft);
        writer.storeBoolean(borderFormat.drawTop);
        writer.storeBoolean(borderFormat.drawRight);
        writer.storeBoolean(borderFormat.drawBottom);
        writer.storeInt32(borderFormat.leftPadding);
        writer.storeInt32(borderFormat.rightPadding);
        writer.storeColour(backColor);
        writer.storeColour(borderColor);
        writer.storeBoolean(suppressed);
        writer.storeBoolean(canGrow);
        writer.storeInt32(maxLines);
        writer.storeBoolean(closeAtPageBottom);
        // Ends the record that read consumes up to skipRestOfRecord.
        writer.endRecord();

    }
}
