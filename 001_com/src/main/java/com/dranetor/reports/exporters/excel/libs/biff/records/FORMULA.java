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
     * -1 when the result is the number in result; else the type of a non-numeric result: 0 string,
     * 1 boolean, 2 error, 3 empty string (for 1 and 2, result holds the value). A non-numeric result
     * is written as its type byte, the value byte at offset 2 and 0xFFFF in the last two bytes.
     */
    public short resultType = -1;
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
            if (this.resultType < 0) {
                writer.writeLong(Double.doubleToLongBits(this.result));
            }
            else {
                writer.writeLong(0xFFFF000000000000L | ((long) ((int) this.result & 0xFF) << 16) | (this.resultType & 0xFF));
            }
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
