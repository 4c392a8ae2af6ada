package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.filemanagement.LERawData;

/**
 * Reads and writes out the record locator information for a batch in a stream.
 * 
 * Note that the locator information is written out in little endian format.
 */
class RecordLocator
{
    /**
     * Length of a record locator in bytes.
     */
    public final static int HEADER_SIZE = 12;

    
    /**
     * Creates a locator from the given values.
     */
    public RecordLocator(int offset, int length, int count)
    {
        this.offset = offset;
        this.length = length;
        this.count = count;
    }
    
    /**
     * Reads a locator from a byte buffer.
     */
    public RecordLocator(byte[] bytes, int offset)
    {
        readFrom(bytes, offset);
    }
    
    /**
     * Read the offset, length and count from a byte buffer.
     */
    void readFrom(byte[] bytes, int offset)
    {
        // Layout is a 16-bit offset at 0, a length at 4 and a count at 8. Bytes 2 and 3 are
        // neither read nor written. Offsets above 65535 do not round-trip.
        this.offset = LERawData.getUnsignedShort(bytes, offset);    
        // Unsigned values above Integer.MAX_VALUE become negative after the cast.
        this.length = (int)LERawData.getUnsignedInt(bytes, offset + 4);
        this.count = (int)LERawData.getUnsignedInt(bytes, offset + 8);
    }
            
    /**
     * Write the offset, length and count to a byte buffer.
     */
    void writeTo(byte[] bytes, int offset)
    {
        LERawData.putUnsignedShort(this.offset, bytes, offset);
        LERawData.putLongAsInt(length, bytes, offset + 4);
        LERawData.putLongAsInt(count, bytes, offset + 8);
    }
    

    int offset;
    int length;
    int count;
}
