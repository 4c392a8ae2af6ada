package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

/**
 * Serialized cross-tab layout: a header record (tag 72), one record per row cell, a summary format
 * record, then an empty closing record (tag 73). readFrom and writeTo must handle the fields in
 * the same order and with the same primitive widths, or every later field is misaligned.
 */
public class CrossTabData {
    CellFormat summary;
    ArrayList rows;
    int columnCount;
    double scale;
    FormatState gridSize;
    String firstLabel;
    String secondLabel;

    /**
     * Reads what writeTo emits. The row count arrives inside the header record, but the row
     * records follow only after that record ends, so the count must be read before endRecord. With
     * a count of zero no rows are read, but the summary record is still expected.
     */
    public void readFrom(BinaryReader binaryReader, ReportDocument reportDocument) throws SerializationException, ReportException {
        binaryReader.readRecordTag(72, 1793, 2);
        this.scale = binaryReader.readDouble();
        int n = binaryReader.readInt();
        int n2 = binaryReader.readInt();
        // Width is written before height, so the first int is the width.
        this.gridSize = new FormatState(n, n2);
        this.firstLabel = binaryReader.readString();
        this.secondLabel = binaryReader.readString();
        int n3 = binaryReader.readCount();
        this.columnCount = binaryReader.readCount();
        binaryReader.endRecord();
        // Sized from the stored count. That count, not columnCount, decides how many row records
        // are read.
        this.rows = new ArrayList(n3);
        int n4 = 0;
        while (n4 < n3) {
            CellRecord cellRecord = new CellRecord();
            cellRecord.readFrom(binaryReader, reportDocument);
            this.rows.add(cellRecord);
            ++n4;
        }
        // The summary always follows the last row and is not optional, so writeTo needs a non-null
        // summary.
        this.summary = new CellFormat();
        this.summary.readFrom(binaryReader, reportDocument);
        // The closing tag carries no payload; it only ends the cross-tab block.
        binaryReader.readRecordTag(73, 1793, 2);
        binaryReader.endRecord();
    }

    /**
     * Mirror of readFrom. The row count comes from rows.size() at write time, so it always matches
     * the number of row records emitted. gridSize, rows and summary must be non-null.
     */
    public void writeTo(BinaryWriter binaryWriter, ReportDocument reportDocument) throws SerializationException, ReportException {
        binaryWriter.writeRecordTag(72, 1793, 4);
        binaryWriter.writeDouble(this.scale);
        binaryWriter.writeInt(this.gridSize.width);
        binaryWriter.writeInt(this.gridSize.height);
        binaryWriter.writeString(this.firstLabel);
        binaryWriter.writeString(this.secondLabel);
        binaryWriter.writeCount(this.rows.size());
        binaryWriter.writeCount(this.columnCount);
        binaryWriter.endRecord();
        for (CellRecord cellRecord : (ArrayList<CellRecord>) this.rows) {
            cellRecord.writeTo(binaryWriter);
        }
        this.summary.writeTo(binaryWriter);
        binaryWriter.writeRecordTag(73, 1793, 0);
        binaryWriter.endRecord();
    }

    /**
     * Fixed-size block with no record tag of its own: six doubles then a short, embedded directly
     * in the enclosing record.
     */
    class RectMetrics {
        double left;
        double top;
        double right;
        double bottom;
        double width;
        double height;
        int flags;

        public void readFrom(BinaryReader binaryReader) throws SerializationException {
            this.left = binaryReader.readDouble();
            this.top = binaryReader.readDouble();
            this.right = binaryReader.readDouble();
            this.bottom = binaryReader.readDouble();
            this.width = binaryReader.readDouble();
            this.height = binaryReader.readDouble();
            // Stored as a short, so only values in short range survive a write and read.
            this.flags = binaryReader.readShort();
        }

        public void writeTo(BinaryWriter binaryWriter) throws SerializationException {
            binaryWriter.writeDouble(this.left);
            binaryWriter.writeDouble(this.top);
            binaryWriter.writeDouble(this.right);
            binaryWriter.writeDouble(this.bottom);
            binaryWriter.writeDouble(this.width);
            binaryWriter.writeDouble(this.height);
            binaryWriter.writeShort(this.flags);
        }
    }

    /**
     * Untagged block. The stream order is index, weight, the four lines, then paddingBottom before
     * paddingRight and paddingTop, which differs from declaration order. readFrom and writeTo must
     * keep the same sequence.
     */
    class BorderMetrics {
        double lineLeft;
        double lineRight;
        double lineTop;
        double lineBottom;
        double paddingRight;
        double paddingTop;
        double paddingBottom;
        double weight;
        int index;

        public void readFrom(BinaryReader binaryReader) throws SerializationException {
            this.index = binaryReader.readShort();
            this.weight = binaryReader.readDouble();
            this.lineLeft = binaryReader.readDouble();
            this.lineRight = binaryReader.readDouble();
            this.lineTop = binaryReader.readDouble();
            this.lineBottom = binaryReader.readDouble();
            this.paddingBottom = binaryReader.readDouble();
            this.paddingRight = binaryReader.readDouble();
            this.paddingTop = binaryReader.readDouble();
        }

        public void writeTo(BinaryWriter binaryWriter) throws SerializationException {
            binaryWriter.writeShort(this.index);
            binaryWriter.writeDouble(this.weight);
            binaryWriter.writeDouble(this.lineLeft);
            binaryWriter.writeDouble(this.lineRight);
            binaryWriter.writeDouble(this.lineTop);
            binaryWriter.writeDouble(this.lineBottom);
            binaryWriter.writeDouble(this.paddingBottom);
            binaryWriter.writeDouble(this.paddingRight);
            binaryWriter.writeDouble(this.paddingTop);
        }
    }

    /**
     * Untagged block embedded at the end of each row cell record.
     */
    class StyleFlags {
        boolean bold;
        boolean italic;
        boolean underline;
        int alignment;
        double indent;
        double spacing;

        public void readFrom(BinaryReader binaryReader) throws SerializationException {
            this.bold = binaryReader.readBoolean();
            this.italic = binaryReader.readBoolean();
            this.underline = binaryReader.readBoolean();
            this.alignment = binaryReader.readShort();
            this.indent = binaryReader.readDouble();
            this.spacing = binaryReader.readDouble();
        }

        public void writeTo(BinaryWriter binaryWriter) throws SerializationException {
            binaryWriter.writeBoolean(this.bold);
            binaryWriter.writeBoolean(this.italic);
            binaryWriter.writeBoolean(this.underline);
            binaryWriter.writeShort(this.alignment);
            binaryWriter.writeDouble(this.indent);
            binaryWriter.writeDouble(this.spacing);
        }
    }

    /**
     * One row cell, framed by its own record tag 74.
     */
    class CellRecord {
        boolean visible;
        com.dranetor.reports.common.BoxBounds cellBounds;
        boolean bordered;
        int rowIndex;
        boolean underlined;
        int colIndex;
        double weight;
        double value;
        String text;
        boolean wrapped;
        String format;
        boolean shaded;
        boolean hidden;
        StyleFlags style;

        public void readFrom(BinaryReader binaryReader, ReportDocument reportDocument) throws SerializationException, ReportException {
            binaryReader.readRecordTag(74, 1793, 2);
            this.visible = binaryReader.readBoolean();
            int n = binaryReader.readInt();
            int n2 = binaryReader.readInt();
            int n3 = binaryReader.readInt();
            int n4 = binaryReader.readInt();
            // The ints arrive in the order writeTo emits them (left, top, right, bottom) but are
            // passed to the constructor as first, third, second, fourth. Keep this order paired
            // with the constructor's parameters, or top and right swap on every round trip.
            this.cellBounds = new com.dranetor.reports.common.BoxBounds(n, n3, n2, n4);
            this.bordered = binaryReader.readBoolean();
            this.rowIndex = binaryReader.readIndex();
            this.underlined = binaryReader.readBoolean();
            this.colIndex = binaryReader.readIndex();
            this.weight = binaryReader.readDouble();
            this.value = binaryReader.readDouble();
            this.text = binaryReader.readString();
            this.wrapped = binaryReader.readBoolean();
            this.format = binaryReader.readString();
            this.shaded = binaryReader.readBoolean();
            // Read after the last scalar and before endRecord, so the style lies inside this
            // cell's record.
            this.style = new StyleFlags();
            this.style.readFrom(binaryReader);
            binaryReader.endRecord();
        }

        public void writeTo(BinaryWriter binaryWriter) throws SerializationException, ReportException {
            binaryWriter.writeRecordTag(74, 1793, 4);
            binaryWriter.writeBoolean(this.visible);
            binaryWriter.writeInt(this.cellBounds.left);
            binaryWriter.writeInt(this.cellBounds.top);
            binaryWriter.writeInt(this.cellBounds.right);
            binaryWriter.writeInt(this.cellBounds.bottom);
            binaryWriter.writeBoolean(this.bordered);
            binaryWriter.writeIndex(this.rowIndex);
            binaryWriter.writeBoolean(this.underlined);
            binaryWriter.writeIndex(this.colIndex);
            binaryWriter.writeDouble(this.weight);
            binaryWriter.writeDouble(this.value);
            binaryWriter.writeString(this.text);
            binaryWriter.writeBoolean(this.wrapped);
            binaryWriter.writeString(this.format);
            binaryWriter.writeBoolean(this.shaded);
            this.style.writeTo(binaryWriter);
            binaryWriter.endRecord();
        }
    }

    /**
     * Format used for the summary, framed by record tag 75. It holds the untagged RectMetrics and
     * BorderMetrics blocks inline.
     */
    class CellFormat {
        RectMetrics rect;
        double rotation;
        com.dranetor.reports.common.BoxBounds margins;
        double fontWeight;
        double fontStyle;
        double fontSize;
        double paddingLeft;
        double paddingRight;
        double paddingTop;
        double opacity;
        double shadow;
        BorderMetrics border;
        int version;
        int align;

        public void readFrom(BinaryReader binaryReader, ReportDocument reportDocument) throws SerializationException, ReportException {
            binaryReader.readRecordTag(75, 1793, 2);
            this.rect = new RectMetrics();
            this.rect.readFrom(binaryReader);
            this.rotation = binaryReader.readDouble();
            int n = binaryReader.readInt();
            int n2 = binaryReader.readInt();
            int n3 = binaryReader.readInt();
            int n4 = binaryReader.readInt();
            // Same argument order as in CellRecord: the second and third stream ints are swapped
            // when passed in.
            this.margins = new com.dranetor.reports.common.BoxBounds(n, n3, n2, n4);
            this.border = new BorderMetrics();
            this.border.readFrom(binaryReader);
            // Stream order differs from declaration order: fontSize, fontWeight, paddingLeft,
            // opacity, fontStyle, shadow, paddingRight, paddingTop. writeTo repeats exactly this
            // sequence.
            this.fontSize = binaryReader.readDouble();
            this.fontWeight = binaryReader.readDouble();
            this.paddingLeft = binaryReader.readDouble();
            this.opacity = binaryReader.readDouble();
            this.fontStyle = binaryReader.readDouble();
            this.shadow = binaryReader.readDouble();
            this.paddingRight = binaryReader.readDouble();
            this.paddingTop = binaryReader.readDouble();
            this.version = binaryReader.readShort();
            this.align = binaryReader.readShort();
            binaryReader.endRecord();
        }

        public void writeTo(BinaryWriter binaryWriter) throws SerializationException, ReportException {
            binaryWriter.writeRecordTag(75, 1793, 4);
            this.rect.writeTo(binaryWriter);
            binaryWriter.writeDouble(this.rotation);
            binaryWriter.writeInt(this.margins.left);
            binaryWriter.writeInt(this.margins.top);
            binaryWriter.writeInt(this.margins.right);
            binaryWriter.writeInt(this.margins.bottom);
            this.border.writeTo(binaryWriter);
            binaryWriter.writeDouble(this.fontSize);
            binaryWriter.writeDouble(this.fontWeight);
            binaryWriter.writeDouble(this.paddingLeft);
            binaryWriter.writeDouble(this.opacity);
            binaryWriter.writeDouble(this.fontStyle);
            binaryWriter.writeDouble(this.shadow);
            binaryWriter.writeDouble(this.paddingRight);
            binaryWriter.writeDouble(this.paddingTop);
            binaryWriter.writeShort(this.version);
            binaryWriter.writeShort(this.align);
            binaryWriter.endRecord();
        }
    }
}
