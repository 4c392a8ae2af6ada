package com.jalrolor.reports.common.filemanagement;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Interface that extends DataOutput, and provides some compact ways of writing data.
 */
public interface ExtendedDataOutput extends DataOutput
{
    /**
     * Writes an int compactly.
     */
    public void writeCompactInt(int v, boolean storeAsUTF16) throws IOException;


    /**
     * Writes a short compactly. The value is passed as an int.
     */
    public void writeCompactShort(int v, boolean storeAsUTF16) throws IOException;
    
    /**
     * Writes a long compactly. The flag is passed through to the same compact encoding as the int
     * and short forms.
     */
    public void writeCompactLong(long v, boolean storeAsUTF16) throws IOException;

    /**
     * Writes a string in UTF-8, using a 4-byte prefix to denote the number of bytes that the string
     * will take
     */
    public void writeUtf8String(String str) throws IOException;
    
    /**
     * Writes a count to the stream so that it will be stored compactly.
     */    
    public void writeCompactUnsignedShort(int count, boolean compactStringsAsUTF16) throws IOException;
    
    /**
     * Writes a UTF-16 string
     */
    public void writeUtf16String(String str) throws IOException;
}
