/*
 * Serializes a sheet entry. getDataLength counts a four-byte stream position, one hidden-state
 * byte, one sheet-type byte and the encoded name. getBytes writes the header and then those fields
 * in that order, returning null if the writer throws IOException.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFInternalString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BOUNDSHEET extends VariableDataLengthBIFFRecord
{
    public int streamPosition;
    public short hiddenState;
    public BIFFEnums.SheetType sheetType;
    private BIFFInternalString sheetName;
    
    public BOUNDSHEET() {
        super(BIFFRecordType.BOUNDSHEET);
        this.streamPosition = 0;
        this.hiddenState = 0;
        this.sheetType = BIFFEnums.SheetType.Worksheet;
        // This is the default name until setSheetName replaces it. The name is never null, so
        // getDataLength can always ask for its size.
        this.sheetName = new BIFFInternalString("Worksheet");
    }
    
    public void setSheetName(final String name) {
        // A null name becomes the empty string rather than failing.
        this.sheetName = new BIFFInternalString((null == name) ? "" : name);
    }
    
    @Override
    public int getDataLength() {
        // The 6 is 4 + 1 + 1, from the three fields written before the name; the name's encoded
        // size is added on top.
        return 6 + this.sheetName.getSize();
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeIntAsFourBytes(this.streamPosition);
            // Only one byte is written here, which is what the 6 in getDataLength assumes.
            writer.writeShortAsByte(this.hiddenState);
            writer.writeByte(this.sheetType.getCode());
            this.sheetName.write(writer);
        }
        catch (IOException e) {
            return null;
        }
        return byteStream.toByteArray();
    }
}
