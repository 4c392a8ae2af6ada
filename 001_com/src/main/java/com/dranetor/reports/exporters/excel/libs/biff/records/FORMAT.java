/*
 * Pairs a two-byte index code with a format string. setFormatString wraps the text in a
 * BIFFString, getDataLength adds 2 to the string's encoded size, and getBytes writes the header,
 * the code and the string, returning null on IOException.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFString;
import com.dranetor.reports.exporters.excel.libs.biff.sst.IBIFFString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FORMAT extends VariableDataLengthBIFFRecord
{
    public short indexCode;
    /**
     * Null until setFormatString is called. Both getDataLength and getBytes dereference it, so
     * calling either one first throws NullPointerException.
     */
    private IBIFFString formatString;
    
    public FORMAT() {
        super(BIFFRecordType.FORMAT);
    }
    
    public void setFormatString(final String formatString) {
        this.formatString = new BIFFString(formatString);
    }
    
    @Override
    public int getDataLength() {
        return 2 + this.formatString.getSize();
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeShort(this.indexCode);
            this.formatString.write(writer);
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
}
