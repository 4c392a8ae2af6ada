/*
 * Reads and writes a cross-tab's stored layout as a sequence of archive records. The sequence is
 * an opening record 72 with the scale, grid size, two labels and the row and column counts, then
 * one record 74 per CellRecord, one record 75 for the summary CellFormat, and an empty closing
 * record 73. readFrom and writeTo mirror each other, so every field must be loaded in exactly the
 * order it is stored, and adding or moving a field means changing both sides together.
 * RectMetrics, BorderMetrics and StyleFlags have no record of their own and are stored inline
 * inside the record of the class that holds them.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

/**
 * Holds one cross-tab's layout between readFrom and writeTo. writeTo needs gridSize, rows and
 * summary to be non-null; readFrom sets all three, but a newly constructed instance has none of
 * them.
 */
public class CrossTabData {
    CellFormat summary;
    /**
     * Raw list whose elements writeTo casts to CellRecord, so it may hold nothing else. Its size,
     * not a separate field, is what writeTo stores as the row count.
     */
    ArrayList rows;
    /**
     * Carried through as read. Unlike the row count, it is not derived from any list.
     */
    int columnCount;
    double scale;
    TwipPoint gridSize;
    String firstLabel;
    String secondLabel;

    /**
     * Restores all fields in writeTo's order. The row count from the header record sizes the list
     * and fixes how many cell records are read before the summary record is expected.
     */
    public void readFrom(ITslvInputRecordArchive binaryReader, ReportDocument reportDocument) throws ArchiveException, ReportException {
        binaryReader.loadRecord(72, 1793, 2);
        this.scale = binaryReader.loadDouble();
        // gridSize is stored as two separate 32-bit ints, x then y.
        int n = binaryReader.loadInt32();
        int n2 = binaryReader.loadInt32();
        this.gridSize = new TwipPoint(n, n2);
        this.firstLabel = binaryReader.loadString();
        this.secondLabel = binaryReader.loadString();
        // The row count is read here but used only after the header record is left, because each
        // cell lives in a record of its own.
        int n3 = binaryReader.loadInt32();
        this.columnCount = binaryReader.loadInt32();
        // Done before the cell loop so the reader leaves the header record before each CellRecord
        // opens its own record 74.
        binaryReader.skipRestOfRecord();
        this.rows = new ArrayList(n3);
        // A header holding count 3 makes this loop read three cell records, in the order writeTo
        // stored them. Count 0 reads none and goes straight to the summary.
        int n4 = 0;
        while (n4 < n3) {
            CellRecord cellRecord = new CellRecord();
            cellRecord.readFrom(binaryReader, reportDocument);
            this.rows.add(cellRecord);
            ++n4;
        }
        // The summary is stored after the last cell, so it can be read only once every cell has
        // been consumed.
        this.summary = new CellFormat();
        this.summary.readFrom(binaryReader, reportDocument);
        // The closing record 73 carries no fields. Reading it consumes the end marker, so the
        // caller's next read starts after this cross-tab.
        binaryReader.loadRecord(73, 1793, 2);
        binaryReader.skipRestOfRecord();
    }

    /**
     * Stores the layout in the order readFrom loads it. The row count comes from rows.size(), so
     * the header always matches the number of cell records that follow.
     */
    public void writeTo(ITslvOutputRecordArchive binaryWriter, ReportDocument reportDocument) throws ArchiveException, ReportException {
        binaryWriter.startRecord(72, 1793, 4);
        binaryWriter.storeDouble(this.scale);
        binaryWriter.storeInt32(this.gridSize.x);
        binaryWriter.storeInt32(this.gridSize.y);
        binaryWriter.storeString(this.firstLabel);
        binaryWriter.storeString(this.secondLabel);
        binaryWriter.storeInt32(this.rows.size());
        binaryWriter.storeInt32(this.columnCount);
        binaryWriter.endRecord();
        // Cells are written after endRecord closes the header, because each cell opens its own
        // record 74.
        for (CellRecord cellRecord : (ArrayList<CellRecord>) this.rows) {
            cellRecord.writeTo(binaryWriter);
        }
        this.summary.writeTo(binaryWriter);
        // The empty closing record 73 is what readFrom expects after the summary.
        binaryWriter.startRecord(73, 1793, 0);
        binaryWriter.endRecord();
    }

    /**
     * Six doubles followed by one 16-bit int, stored inline without a record wrapper as the first
     * part of the CellFormat record.
     */
    class RectMetrics {
        double left;
        double top;
        double right;
        double bottom;
        double width;
        double height;
        int flags;

        /**
         * The caller must already have opened the enclosing record, and the order here must match
         * writeTo below.
         */
        public void readFrom(ITslvInputRecordArchive binaryReader) throws ArchiveException {
            this.left = binaryReader.loadDouble();
            this.top = binaryReader.loadDouble();
            this.right = binaryReader.loadDouble();
            this.bottom = binaryReader.loadDouble();
            this.width = binaryReader.loadDouble();
            this.height = binaryReader.loadDouble();
            this.flags = binaryReader.loadInt16s();
        }

        public void writeTo(ITslvOutputRecordArchive binaryWriter) throws ArchiveException {
            binaryWriter.storeDouble(this.left);
            binaryWriter.storeDouble(this.top);
            binaryWriter.storeDouble(this.right);
            binaryWriter.storeDouble(this.bottom);
            binaryWriter.storeDouble(this.width);
            binaryWriter.storeDouble(this.height);
            binaryWriter.storeInt16s(this.flags);
        }
    }

    /**
     * Inline block inside the CellFormat record. The stored order is index, weight, the four line
     * values, then paddingBottom, paddingRight and paddingTop, which differs from the declaration
     * order. readFrom and writeTo both follow the stored order.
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

        public void readFrom(ITslvInputRecordArchive binaryReader) throws ArchiveException {
            this.index = binaryReader.loadInt16s();
            this.weight = binaryReader.loadDouble();
            this.lineLeft = binaryReader.loadDouble();
            this.lineRight = binaryReader.loadDouble();
            this.lineTop = binaryReader.loadDouble();
            this.lineBottom = binaryReader.loadDouble();
            this.paddingBottom = binaryReader.loadDouble();
            this.paddingRight = binaryReader.loadDouble();
            this.paddingTop = binaryReader.loadDouble();
        }

        public void writeTo(ITslvOutputRecordArchive binaryWriter) throws ArchiveException {
            binaryWriter.storeInt16s(this.index);
            binaryWriter.storeDouble(this.weight);
            binaryWriter.storeDouble(this.lineLeft);
            binaryWriter.storeDouble(this.lineRight);
            binaryWriter.storeDouble(this.lineTop);
            binaryWriter.storeDouble(this.lineBottom);
            binaryWriter.storeDouble(this.paddingBottom);
            binaryWriter.storeDouble(this.paddingRight);
            binaryWriter.storeDouble(this.paddingTop);
        }
    }

    /**
     * Inline block at the end of each CellRecord: three booleans, a 16-bit alignment, then two
     * doubles.
     */
    class StyleFlags {
        boolean bold;
        boolean italic;
        boolean underline;
        int alignment;
        double indent;
        double spacing;

        public void readFrom(ITslvInputRecordArchive binaryReader) throws ArchiveException {
            this.bold = binaryReader.loadBoolean();
            this.italic = binaryReader.loadBoolean();
            this.underline = binaryReader.loadBoolean();
            this.alignment = binaryReader.loadInt16s();
            this.indent = binaryReader.loadDouble();
            this.spacing = binaryReader.loadDouble();
        }

        public void writeTo(ITslvOutputRecordArchive binaryWriter) throws ArchiveException {
            binaryWriter.storeBoolean(this.bold);
            binaryWriter.storeBoolean(this.italic);
            binaryWriter.storeBoolean(this.underline);
            binaryWriter.storeInt16s(this.alignment);
            binaryWriter.storeDouble(this.indent);
            binaryWriter.storeDouble(this.spacing);
        }
    }

    /**
     * One cross-tab cell, stored as its own record 74 with its StyleFlags block stored inside it.
     */
    class CellRecord {
        boolean visible;
        com.dranetor.reports.common.TwipRect cellBounds;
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

        /**
         * Loads the cell fields in writeTo's order. The StyleFlags block is read before
         * skipRestOfRecord, so it is taken from inside this same record.
         */
        public void readFrom(ITslvInputRecordArchive binaryReader, ReportDocument reportDocument) throws ArchiveException, ReportException {
            binaryReader.loadRecord(74, 1793, 2);
            this.visible = binaryReader.loadBoolean();
            int n = binaryReader.loadInt32();
            int n2 = binaryReader.loadInt32();
            int n3 = binaryReader.loadInt32();
            int n4 = binaryReader.loadInt32();
            // The ints arrive in the order writeTo emits them (left, top, right, bottom), the
            // order TwipRect's constructor takes.
            this.cellBounds = new com.dranetor.reports.common.TwipRect(n, n2, n3, n4);
            this.bordered = binaryReader.loadBoolean();
            this.rowIndex = binaryReader.loadInt32();
            this.underlined = binaryReader.loadBoolean();
            this.colIndex = binaryReader.loadInt32();
            this.weight = binaryReader.loadDouble();
            this.value = binaryReader.loadDouble();
            this.text = binaryReader.loadString();
            this.wrapped = binaryReader.loadBoolean();
            this.format = binaryReader.loadString();
            this.shaded = binaryReader.loadBoolean();
            this.style = new StyleFlags();
            this.style.readFrom(binaryReader);
            binaryReader.skipRestOfRecord();
        }

        /**
         * The style block must be stored before endRecord so that readFrom finds it inside the
         * same record 74.
         */
        public void writeTo(ITslvOutputRecordArchive binaryWriter) throws ArchiveException, ReportException {
            binaryWriter.startRecord(74, 1793, 4);
            binaryWriter.storeBoolean(this.visible);
            binaryWriter.storeInt32(this.cellBounds.left);
            binaryWriter.storeInt32(this.cellBounds.top);
            binaryWriter.storeInt32(this.cellBounds.right);
            binaryWriter.storeInt32(this.cellBounds.bottom);
            binaryWriter.storeBoolean(this.bordered);
            binaryWriter.storeInt32(this.rowIndex);
            binaryWriter.storeBoolean(this.underlined);
            binaryWriter.storeInt32(this.colIndex);
            binaryWriter.storeDouble(this.weight);
            binaryWriter.storeDouble(this.value);
            binaryWriter.storeString(this.text);
            binaryWriter.storeBoolean(this.wrapped);
            binaryWriter.storeString(this.format);
            binaryWriter.storeBoolean(this.shaded);
            this.style.writeTo(binaryWriter);
            binaryWriter.endRecord();
        }
    }

    /**
     * Summary format, stored as record 75 with RectMetrics and BorderMetrics inline. After the
     * borders come eight doubles in the stored order fontSize, fontWeight, paddingLeft, opacity,
     * fontStyle, shadow, paddingRight, paddingTop, then version and align as 16-bit ints.
     */
    class CellFormat {
        RectMetrics rect;
        double rotation;
        com.dranetor.reports.common.TwipRect margins;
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

        /**
         * Creates new RectMetrics and BorderMetrics objects on every call, so earlier ones are
         * replaced rather than updated.
         */
        public void readFrom(ITslvInputRecordArchive binaryReader, ReportDocument reportDocument) throws ArchiveException, ReportException {
            binaryReader.loadRecord(75, 1793, 2);
            this.rect = new RectMetrics();
            this.rect.readFrom(binaryReader);
            this.rotation = binaryReader.loadDouble();
            int n = binaryReader.loadInt32();
            int n2 = binaryReader.loadInt32();
            int n3 = binaryReader.loadInt32();
            int n4 = binaryReader.loadInt32();
            // Same argument order as in CellRecord: left, top, right, bottom.
            this.margins = new com.dranetor.reports.common.TwipRect(n, n2, n3, n4);
            this.border = new BorderMetrics();
            this.border.readFrom(binaryReader);
            // These doubles follow the stored order, not the declaration order. Reordering either
            // side alone would put each value into the wrong field.
            this.fontSize = binaryReader.loadDouble();
            this.fontWeight = binaryReader.loadDouble();
            this.paddingLeft = binaryReader.loadDouble();
            this.opacity = binaryReader.loadDouble();
            this.fontStyle = binaryReader.loadDouble();
            this.shadow = binaryReader.loadDouble();
            this.paddingRight = binaryReader.loadDouble();
            this.paddingTop = binaryReader.loadDouble();
            this.version = binaryReader.loadInt16s();
            this.align = binaryReader.loadInt16s();
            binaryReader.skipRestOfRecord();
        }

        /**
         * Mirrors readFrom. rect, margins and border must already be set, as readFrom sets them,
         * before this is called.
         */
        public void writeTo(ITslvOutputRecordArchive binaryWriter) throws ArchiveException, ReportException {
            binaryWriter.startRecord(75, 1793, 4);
            this.rect.writeTo(binaryWriter);
            binaryWriter.storeDouble(this.rotation);
            binaryWriter.storeInt32(this.margins.left);
            binaryWriter.storeInt32(this.margins.top);
            binaryWriter.storeInt32(this.margins.right);
            binaryWriter.storeInt32(this.margins.bottom);
            this.border.writeTo(binaryWriter);
            binaryWriter.storeDouble(this.fontSize);
            binaryWriter.storeDouble(this.fontWeight);
            binaryWriter.storeDouble(this.paddingLeft);
            binaryWriter.storeDouble(this.opacity);
            binaryWriter.storeDouble(this.fontStyle);
            binaryWriter.storeDouble(this.shadow);
            binaryWriter.storeDouble(this.paddingRight);
            binaryWriter.storeDouble(this.paddingTop);
            binaryWriter.storeInt16s(this.version);
            binaryWriter.storeInt16s(this.align);
            binaryWriter.endRecord();
        }
    }
}
