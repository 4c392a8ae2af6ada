package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordSize;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FORMULA extends VariableDataLengthBIFFRecord
{
    public static final short FLAG_ALWAYS_CALC = 1;
    public static final short FLAG_CALC_ON_LOAD = 2;
    public static final short FLAG_SHARED = 8;
    public static final double DEFAULT_RESULT = 0.0;
    public short row;
    public short column;
    public short xfIndex;
    public double result;
    /**
     * Takes the FLAG_ constants OR-ed together; 1 | 2 gives 3.
     */
    public short options;
    public int reserved;
    /**
     * Must be set before getDataLength or getBytes, which both read its length; the array is kept
     * by reference.
     */
    private byte[] tokens;
    
    public FORMULA() {
        super(BIFFRecordType.FORMULA);
    }
    
    public void setTokens(final byte[] tokens) {
        this.tokens = tokens;
    }
    
    @Override
    public int getDataLength() {
        // The fixed part is always measured at BIFF8 size, whatever this record's own version is.
        return BIFFRecordSize.getRecordSize(this.getRecordType(), BIFFEnums.BIFFVersion.BIFF8) + this.tokens.length;
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeShort(this.row);
            writer.writeShort(this.column);
            writer.writeShort(this.xfIndex);
            // The result is stored as its raw IEEE 754 bit pattern in eight bytes.
            writer.writeLong(Double.doubleToLongBits(this.result));
            writer.writeShort(this.options);
            writer.writeIntAsFourBytes(this.reserved);
            // The token byte count precedes the tokens themselves.
            writer.writeInt(this.tokens.length);
            writer.writeBytes(this.tokens);
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
}
