/*
 * Builds a hyperlink over a cell range. getBytes writes the header, four two-byte bounds, the
 * fixed 40-byte URL_MONIKER_GUID block, a four-byte byte count for the address, and then the
 * address as two-byte code units ending in a zero unit.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HLINK extends VariableDataLengthBIFFRecord
{
    public short firstRow;
    public short lastRow;
    public short firstCol;
    public short lastCol;
    /**
     * Must be set before getDataLength or getBytes, since both call address.length().
     */
    public String address;
    // Hyperlink object GUID, stream version, option flags and URL moniker GUID
    public static final byte[] URL_MONIKER_GUID;
    
    public HLINK() {
        super(BIFFRecordType.HLINK);
    }
    
    @Override
    public int getDataLength() {
        // For the address "ab": 8 for the bounds + 40 + 4 for the count + (2 + 1) * 2 = 58.
        return 8 + HLINK.URL_MONIKER_GUID.length + 4 + (this.address.length() + 1) * 2;
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeShort(this.firstRow);
            writer.writeShort(this.lastRow);
            writer.writeShort(this.firstCol);
            writer.writeShort(this.lastCol);
            writer.writeBytes(HLINK.URL_MONIKER_GUID);
            // The count includes the terminating zero unit, so "ab" gives 6.
            writer.writeIntAsFourBytes((this.address.length() + 1) * 2);
            for (int i = 0; i < this.address.length(); ++i) {
                // Each char goes out as one two-byte value, so a character outside the BMP appears
                // as its two surrogate chars.
                writer.writeInt(this.address.charAt(i));
            }
            writer.writeInt(0);
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
    
    static {
        URL_MONIKER_GUID = new byte[] { -48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11, 2, 0, 0, 0, 3, 0, 0, 0, -32, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11 };
    }
}
