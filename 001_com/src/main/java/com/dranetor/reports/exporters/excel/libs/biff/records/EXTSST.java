/*
 * Builds a record that lists ISSTINF entries. addInfo appends them, getDataLength counts a
 * two-byte bucket size plus eight bytes per entry, and getBytes writes the header, the value 8,
 * then each entry's own bytes. For three entries the data length is 2 + 8 * 3 = 26.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EXTSST extends VariableDataLengthBIFFRecord
{
    public static final int BUCKET_SIZE = 8;
    private List<ISSTINF> infos;
    
    public EXTSST() {
        super(BIFFRecordType.EXTSST);
        this.infos = new ArrayList<ISSTINF>();
    }
    
    public void addInfo(final ISSTINF info) {
        this.infos.add(info);
    }
    
    @Override
    public int getDataLength() {
        return 2 + 8 * this.infos.size();
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            // The literal 8 equals BUCKET_SIZE and takes two bytes, which is the 2 in
            // getDataLength.
            writer.writeInt(8);
            for (final ISSTINF info : this.infos) {
                info.write(writer);
            }
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
    
    /**
     * One fixed eight-byte entry: a four-byte stream position, a two-byte entry count and a
     * two-byte zero, the same layout as FORMAT_SPEC "DWW".
     */
    public static class ISSTINF
    {
        public static final int SIZE = 8;
        public static final String FORMAT_SPEC = "DWW";
        public final int streamPosition;
        public final short entryCount;
        public final short RESERVED;
        
        public ISSTINF(final int streamPosition, final short entryCount) {
            this.RESERVED = 0;
            this.streamPosition = streamPosition;
            this.entryCount = entryCount;
        }
        
        public void write(final IEndianWriter writer) throws IOException {
            writer.writeIntAsFourBytes(this.streamPosition);
            writer.writeShort(this.entryCount);
            // Writes zero directly; the RESERVED field, also zero, is not read.
            writer.writeShort((short)0);
        }
    }
}
