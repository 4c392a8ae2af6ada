package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;

/**
 * Holds text format and border settings that are read from and written to a binary stream.
 */
public class FormatDetails {
        /**
         * Package-private fields that only read assigns; write emits them in the same fixed order.
         */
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
     * An inner, non-static class, so each instance is tied to an enclosing FormatDetails.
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

    /**
     * The field order and widths must match write exactly. Changing one side alone makes every
     * later field read from the wrong position.
     */
    public void read(BinaryReader reader, ReportDocument2 reportRoot)
        throws SerializationException    {

        foreColor = reader.readColor();
        fontName = reader.readString();
        underline = reader.readBoolean();
        // Stored as a short, so only values in the short range survive a write and read round
        // trip.
        fontSize = reader.readShort();
        strikeThrough = reader.readBoolean();
        alignment = reader.readInt();
        // read always builds a fresh border. write dereferences borderFormat, so it must be set
        // before write is called, or a NullPointerException follows.
        borderFormat = new BorderFormat();
        borderFormat.name = reader.readString();
        borderFormat.lineWidth = reader.readShort();
        borderFormat.lineStyle = reader.readShort();
        borderFormat.drawLeft = reader.readBoolean();
        borderFormat.drawTop = reader.readBoolean();
        borderFormat.drawRight = reader.readBoolean();
        borderFormat.drawBottom = reader.readBoolean();
        borderFormat.leftPadding = reader.readInt();
        borderFormat.rightPadding = reader.readInt();
        backColor = reader.readColor();
        borderColor = reader.readColor();
        suppressed = reader.readBoolean();
        canGrow = reader.readBoolean();
        maxLines = reader.readInt();
        closeAtPageBottom = reader.readBoolean();
        // Closes the record, mirroring the endRecord call in write.
        reader.endRecord();
    }

    public void write(BinaryWriter writer, ReportDocument2 reportRoot)
        throws SerializationException    {

        writer.writeColor(foreColor);
        writer.writeString(fontName);
        writer.writeBoolean(underline);
        writer.writeShort(fontSize);
        writer.writeBoolean(strikeThrough);
        writer.writeInt(alignment);
        writer.writeString(borderFormat.name);
        writer.writeShort(borderFormat.lineWidth);
        writer.writeShort(borderFormat.lineStyle);
        writer.writeBoolean(borderFormat.drawLeft);
        writer.writeBoolean(borderFormat.drawTop);
        writer.writeBoolean(borderFormat.drawRight);
        writer.writeBoolean(borderFormat.drawBottom);
        writer.writeInt(borderFormat.leftPadding);
        writer.writeInt(borderFormat.rightPadding);
        writer.writeColor(backColor);
        writer.writeColor(borderColor);
        writer.writeBoolean(suppressed);
        writer.writeBoolean(canGrow);
        writer.writeInt(maxLines);
        writer.writeBoolean(closeAtPageBottom);
        writer.endRecord();

    }
}
