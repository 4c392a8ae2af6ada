/*
 * Collects page breaks with addBreak and serializes at most 1026 of them. getDataLength and
 * getBytes apply the same cap and the same per-version entry size, so the declared length matches
 * the bytes written. Each entry is a two-byte row, plus two-byte first and last columns when the
 * version is BIFF8.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordSize;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HORIZONTALPAGEBREAKS extends VariableDataLengthBIFFRecord
{
    private final List<PageBreakData> breaks;
    
    public HORIZONTALPAGEBREAKS() {
        super(BIFFRecordType.HORIZONTALPAGEBREAKS);
        this.breaks = new ArrayList<PageBreakData>();
    }
    
    @Override
    public int getDataLength() {
        final int base = BIFFRecordSize.getRecordSize(this.getRecordType(), this.getBIFFVersion());
        // Breaks beyond 1026 stay in the list but are never written; with 2000 added, only 1026
        // are counted.
        final int size = Math.min(this.breaks.size(), 1026);
        if (size == 0) {
            return base;
        }
        int total;
        if (this.getBIFFVersion() == BIFFEnums.BIFFVersion.BIFF8) {
            // BIFF8 entries take 6 bytes (row, firstCol, lastCol). Three breaks give base + 18,
            // while other versions give base + 6.
            total = base + size * 6;
        }
        else {
            total = base + size * 2;
        }
        return total;
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            int size = this.breaks.size();
            if (size > 1026) {
                size = 1026;
            }
            // The count written is the capped size, two bytes wide.
            writer.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final PageBreakData data = this.breaks.get(i);
                writer.writeInt(data.row);
                if (this.getBIFFVersion() == BIFFEnums.BIFFVersion.BIFF8) {
                    writer.writeInt(data.firstCol);
                    writer.writeInt(data.lastCol);
                }
            }
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
    
    public boolean addBreak(final int row, final int firstCol, final int lastCol) {
        final PageBreakData data = new PageBreakData(row, firstCol, lastCol);
        // ArrayList.add always returns true, so the result never signals the cap.
        return this.breaks.add(data);
    }
    
    /**
     * This is an inner (non-static) class, so each instance belongs to an enclosing
     * HORIZONTALPAGEBREAKS. The no-argument constructor gives row 0 and columns 1 to 256.
     */
    public class PageBreakData
    {
        public int row;
        public int firstCol;
        public int lastCol;
        
        PageBreakData() {
            this.row = 0;
            this.firstCol = 1;
            this.lastCol = 256;
        }
        
        PageBreakData(final int row, final int firstCol, final int lastCol) {
            this.row = row;
            this.firstCol = firstCol;
            this.lastCol = lastCol;
        }
    }
}
