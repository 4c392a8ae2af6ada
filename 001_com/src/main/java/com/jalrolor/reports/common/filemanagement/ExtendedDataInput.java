package com.jalrolor.reports.common.filemanagement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Interface that extends DataInput, and defines some compact mechanisms for
 * reading Java primitives.
 */
public interface ExtendedDataInput extends DataInput
{
    /**
     * Reads a character that was written compactly.
     */
    char readCompactChar(boolean storeAsUTF16) throws IOException;
    
    /**
     * Reads an integer that was written compactly.
     */
    int readCompactInt(boolean storeAsUTF16) throws IOException;
    
    /**
     * Reads a long that was written compactly.
     */
    long readCompactLong(boolean storeAsUTF16) throws IOException;
    
    /**
     * Reads a short that was written compactly.
     */
    short readCompactShort(boolean storeAsUTF16) throws IOException;

    /**
     * Reads a string from the stream that was written in the UTF-8 format, with a four-byte length prefix
     */
    String readUtf8String() throws IOException;
    
    /**
     * Reads a UTF-16 string from the stream
     */
    String readUtf16String() throws IOException;    
    
    
    /**
     * Reads a count that was written compactly.
     * @param storeAsUTF16 True if the strings were stored as UTF-16
     * @throws IOException if there's an IO problem
     */
    int readCompactCount(boolean storeAsUTF16) throws IOException;
}
