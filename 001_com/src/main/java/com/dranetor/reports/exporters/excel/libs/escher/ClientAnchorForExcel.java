package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <h1>Client Anchor Atom</h1>
 * 
 * Represents the starting/ending points for objects in the sheet
 */
final class ClientAnchorForExcel extends EscherSerializableRecord {

    /**
     * Cell positions as ints, each paired with a short inset within that cell.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;
    private short insetTop;
    private short insetBottom;
    private short insetLeft;
    private short insetRight;

    private short version;

    public ClientAnchorForExcel() {
    }

    public ClientAnchorForExcel(int left, short inset_left, int top, short inset_top, int bottom, short inset_bottom, int right, short inset_right) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.insetLeft = inset_left;
        this.insetTop = inset_top;
        this.insetRight = inset_right;
        this.insetBottom = inset_bottom;
    }

    public void setBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public void setInsets(short l, short t, short r, short b) {
        insetLeft = l;
        insetTop = t;
        insetRight = r;
        insetBottom = b;
    }

    /**
     * Sets the cell the object starts in. write() emits the fields in the order of an Excel
     * anchor: start column, its offset, start row, its offset, then the same for the end cell.
     */
    public void setStart(int column, short columnOffset, int row, short rowOffset) {
        top = column;
        insetTop = columnOffset;
        left = row;
        insetLeft = rowOffset;
    }

    /**
     * Sets the cell the object ends in; see setStart.
     */
    public void setEnd(int column, short columnOffset, int row, short rowOffset) {
        bottom = column;
        insetBottom = columnOffset;
        right = row;
        insetRight = rowOffset;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    /**
     * The body is written without a header, and toBytes() relies on this.
     */
    @Override
    public void writeBody(IEndianWriter writer) throws IOException {
        write(writer, false);
    }

    /**
     * Returns null if writing fails. The 18 only sizes the initial buffer.
     */
    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(18);
        IEndianWriter writer = new EndianWriter(baos);
        try {
            writeBody(writer);
        } catch (IOException e) {
            return null;
        }
        writer.detach();
        return baos.toByteArray();
    }

    /**
     * Body size + 8
     */
    @Override
    public long getTotalSize() {
        // Adds the 8-byte record header to the body size.
        return getBodySize() + 8L;
    }

    /**
     *
     * @return the length of the body
     */
    @Override
    public long getBodySize() {
        return 18;
    }

    /**
     * Field order is fixed: version, then top, left, bottom and right, each followed by its inset.
     * This differs from the constructor's argument order.
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException {
        if (writeHeader) {
            writeHeader(writer);
        }
        writer.writeShort(version);
        writer.writeInt(top);
        writer.writeShort(insetTop);
        writer.writeInt(left);
        writer.writeShort(insetLeft);
        writer.writeInt(bottom);
        writer.writeShort(insetBottom);
        writer.writeInt(right);
        writer.writeShort(insetRight);
    }
}
