/*
 * Writes the formats that ExtendedDataInputStream reads back. Compact numbers go through
 * DataRandomAccessStorage with the caller's storeAsUTF16 flag. Each string is a four-byte
 * big-endian count followed by its bytes, and an empty string is only a zero count with no
 * payload.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExtendedDataOutputStream extends DataOutputStream implements ExtendedDataOutput
{
    public ExtendedDataOutputStream(OutputStream os)
    {
        super(os);
    }

    @Override
    public void writeCompactInt(int v, boolean storeAsUTF16) throws IOException
    {
    	DataRandomAccessStorage.writeIntOrdered(this, v, storeAsUTF16);
    }

    @Override
    public void writeCompactShort(int v, boolean storeAsUTF16) throws IOException
    {
    	DataRandomAccessStorage.writeShortOrdered(this, v, storeAsUTF16);
    }

    @Override
    public void writeCompactLong(long v, boolean storeAsUTF16) throws IOException
    {
    	DataRandomAccessStorage.writeLongOrdered(this, v, storeAsUTF16);    	
    }
    
    
    @Override
	public void writeUtf8String(String string) throws IOException
	{
		if(string.length() == 0)
			writeInt(0);
		else
		{
			//need to do this in two passes. First, the length of the string, then write it out
			int length = UTF8Codec.utf8Length(string);
			// The prefix is the encoded byte count from utf8Length, which can differ from the char
			// count; readUtf8String reads exactly this many bytes back.
			writeInt(length);

			// The array is sized to the computed length, so encode must fill exactly that many
			// bytes for the single write to carry the whole string.
			byte[] byteData = new byte[length];
			UTF8Codec.encode(string, byteData, 0);
			write(byteData, 0, length);
		}
	}


    @Override
    public void writeCompactUnsignedShort(int count, boolean compactStringsAsUTF16) throws IOException
    {
	    // Counts go through the same ordered short writer as writeCompactShort; the reading side
	    // takes them back with readUnsignedShortOrdered.
	    DataRandomAccessStorage.writeShortOrdered(this, count, compactStringsAsUTF16);
	}
    
    /**
     * Writes a utf-16 string
     */
    @Override
	public void writeUtf16String(String str) throws IOException
    {
        int numChars = str.length();
        if(numChars == 0)
        {
            writeInt(0);
        }
        else
        {
            //length is in number of characters
            writeInt(numChars);
            
            // Two bytes per char, filled by RawData.writeChar and sent in one write call: "ab"
            // gives a prefix of 2 followed by four payload bytes.
            byte[] data = new byte[2 * numChars];
            for(int idx = 0; idx < numChars; idx++)
            {
                RawData.writeChar(str.charAt(idx), data, idx * 2);
            }
            
            write(data, 0, data.length);
        }
    }    
}
