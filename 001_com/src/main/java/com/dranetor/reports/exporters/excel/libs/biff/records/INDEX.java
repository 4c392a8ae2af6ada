/*
 * Holds a row range, an xfBase value and a list of four-byte block offsets, which can be appended,
 * read, counted and replaced by index. getBytes writes a zero, firstRow, lastRow and xfBase, then
 * every offset, each as four bytes.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class INDEX extends VariableDataLengthBIFFRecord
{
    public static final int RESERVED = 0;
    public int firstRow;
    public int lastRow;
    public int xfBase;
    private final List<Integer> blockOffsets;
    
    public INDEX() {
        super(BIFFRecordType.INDEX);
        this.xfBase = 0;
        this.blockOffsets = new ArrayList<Integer>();
    }
    
    public void addBlockOffset(final int blockOffset) {
        this.blockOffsets.add(blockOffset);
    }
    
    /**
     * index must lie in 0..getBlockCount()-1, or the list throws IndexOutOfBoundsException;
     * setBlockOffset has the same range.
     */
    public int getBlockOffset(final int index) {
        return this.blockOffsets.get(index);
    }
    
    public int getBlockCount() {
        return this.blockOffsets.size();
    }
    
    public void setBlockOffset(final int index, final int blockOffset) {
        // Replacing an offset keeps the count, so getDataLength does not change.
        this.blockOffsets.set(index, blockOffset);
    }
    
    @Override
    public int getDataLength() {
        // The 16 covers the four fixed four-byte fields, so two offsets give 16 + 8 = 24.
        return 16 + 4 * this.blockOffsets.size();
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeIntAsFourBytes(0);
            writer.writeIntAsFourBytes(this.firstRow);
            writer.writeIntAsFourBytes(this.lastRow);
            writer.writeIntAsFourBytes(this.xfBase);
            for (final int offset : this.blockOffsets) {
                writer.writeIntAsFourBytes(offset);
            }
        }
        catch (IOException e) {
            // On IOException the method returns null rather than partial bytes.
            return null;
        }
        return byteStream.toByteArray();
    }
}
