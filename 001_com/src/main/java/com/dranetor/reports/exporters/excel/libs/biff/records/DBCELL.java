/*
 * Holds a four-byte first-row offset plus a growing list of two-byte row offsets. addRowOffset
 * appends, and getBytes writes the header, the first offset, then each added offset in insertion
 * order.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordSize;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DBCELL extends VariableDataLengthBIFFRecord
{
    public int firstRowOffset;
    private final List<Short> rowOffsets;
    
    public DBCELL() {
        super(BIFFRecordType.DBCELL);
        this.firstRowOffset = 0;
        this.rowOffsets = new ArrayList<Short>();
    }
    
    public void addRowOffset(final short rowOffset) {
        this.rowOffsets.add(rowOffset);
    }
    
    @Override
    public int getDataLength() {
        // The fixed size for this record type is looked up by version, and each row offset adds
        // two bytes, so three offsets give that base plus 6.
        return BIFFRecordSize.getRecordSize(this.getRecordType(), this.getBIFFVersion()) + this.rowOffsets.size() * 2;
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeIntAsFourBytes(this.firstRowOffset);
            // Entries go out exactly as they were added, with no sorting or deduplication.
            for (int i = 0; i < this.rowOffsets.size(); ++i) {
                writer.writeShort(this.rowOffsets.get(i));
            }
        }
        catch (IOException e) {
            // An IOException yields null instead of a partial record.
            return null;
        }
        return byteStream.toByteArray();
    }
}
