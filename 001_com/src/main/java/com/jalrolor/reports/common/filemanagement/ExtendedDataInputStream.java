/*
 * Reads values back from a byte stream. Fixed-width primitives come from DataInputStream, the
 * compact forms are handed to static DataRandomAccessStorage helpers along with the caller's
 * storeAsUTF16 flag, and each string is a four-byte count followed by its payload. Both string
 * readers return an empty string when the count is zero and read nothing further. Otherwise they
 * get their payload from readLengthPrefixedBytes, which rejects out-of-range lengths before
 * allocating.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ExtendedDataInputStream extends DataInputStream implements
 ExtendedDataInput
{
    /**
     * Upper bound on the first allocation, so a large length prefix makes the buffer grow only as
     * real bytes arrive instead of allocating its full claimed size at once.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    public ExtendedDataInputStream(InputStream is)
    {
        super(is);
    }

    /**
     * Reads the given number of bytes, growing the buffer only as data arrives.
     */
    private byte[] readLengthPrefixedBytes(long length) throws IOException
    {
        // Lengths outside 0..Integer.MAX_VALUE cannot size an array; readUtf16String passes
        // numChars*2 as a long, so a char count above about a billion lands here instead of
        // overflowing.
        if(length < 0 || length > Integer.MAX_VALUE)
        {
            throw new IOException("Invalid length prefix: " + length);
        }
        int size = (int) length;
        byte[] data = new byte[Math.min(size, READ_CHUNK_SIZE)];
        int read = 0;
        while(read < size)
        {
            // Each pass after a full read doubles the buffer, capped at size; for size 20000 the
            // buffer goes 8192, 16384, 20000, taking three readFully calls, each of which throws
            // EOFException if the stream ends first.
            if(read == data.length)
            {
                data = Arrays.copyOf(data, (int) Math.min((long) size, (long) data.length * 2));
            }
            readFully(data, read, data.length - read);
            // readFully returned only after filling the buffer to its end, so every byte up to its
            // length has now been read.
            read = data.length;
        }
        return data;
    }

    @Override
    public char readCompactChar(boolean storeAsUTF16) throws IOException
    {
        return DataRandomAccessStorage.readCharOrdered(this, storeAsUTF16);
    }

    @Override
    public int readCompactInt(boolean storeAsUTF16) throws IOException
    {
        return DataRandomAccessStorage.readIntOrdered(this, storeAsUTF16);
    }

    @Override
    public long readCompactLong(boolean storeAsUTF16) throws IOException
    {
        return DataRandomAccessStorage.readLongOrdered(this, storeAsUTF16);
    }

    @Override
    public String readUtf8String() throws IOException
    {
    	int length = readInt();
    	if(length == 0)
    		return "";

    	byte[] utf8Data = readLengthPrefixedBytes(length);
    	// UTF-8 never decodes to more UTF-16 units than it has bytes, so a char array of the byte
    	// length always fits; the count decode returns trims the result.
    	char[] utf16Data = new char[utf8Data.length];
   		int newLength = UTF8Codec.decode(utf8Data, 0, utf8Data.length, utf16Data, 0);

   		return new String(utf16Data, 0, newLength);
    }

    @Override
    public short readCompactShort(boolean storeAsUTF16) throws IOException
    {
        return DataRandomAccessStorage.readShortOrdered(this, storeAsUTF16);
    }

    
    /**
     * Reads a utf-16 string
     */
    @Override
	public String readUtf16String() throws IOException
    {
        int numChars = readInt();
        if(numChars == 0)
        {
            return "";
        }
        
        if(numChars < 0)
        {
            throw new IOException("Invalid length prefix: " + numChars);
        }
        // The prefix counts chars rather than bytes, at two bytes each: a count of 3 reads 6
        // bytes.
        byte[] data = readLengthPrefixedBytes((long) numChars * 2);
        
        char[] chars = new char[numChars];
        for(int idx = 0; idx < numChars; idx++)
        {
            chars[idx] = RawData.readChar(data, idx * 2);
        }
        
        return String.valueOf(chars);
        
    }
    
    /**
     * Reads a count from the stream that was written compactly
     * @param storeAsUTF16 True if utf-16 is used for string storage.
     * @throws IOException if there's an IO problem
     */
    @Override
	public int readCompactCount(boolean storeAsUTF16) throws IOException 
	{
		// Counts are read unsigned, to match writeCompactUnsignedShort, which writes them through
		// writeShortOrdered.
		return DataRandomAccessStorage.readUnsignedShortOrdered(this, storeAsUTF16);
	}
}
