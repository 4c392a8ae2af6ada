/*
 * Holds a 16-byte class identifier and converts it between a stored byte layout and the layout
 * kept in bytes. readFrom and writeTo each reverse bytes 0 to 3 and swap bytes 4 and 5 and bytes 6
 * and 7, and copy bytes 8 to 15 as they are, so writing what was read restores the input. equals
 * and hashCode compare content, and toString prints hex in groups of four, two, two, two and six
 * bytes between braces.
 */
package com.dranetor.jakarta.poi.poifs.common;

import java.util.Arrays;

import org.apache.poi.util.HexDump;

public class ClassID
{
   protected byte[] bytes;
    public final static int ID_LENGTH = 16;

    public ClassID(byte[] data, int offset)
    {
        readFrom(data,offset);
    }

    public ClassID()
    {
        bytes = new byte[ID_LENGTH];
        for(int k=0;k<ID_LENGTH;k++) bytes[k]=0;
    }

    public int getSize()
    {
        return ID_LENGTH;
    }

    public byte[] getBytes()
    {
        // Returns the backing array itself, so changing it also changes equals and hashCode.
        return bytes;
    }

    public byte[] readFrom(byte[] data, int offset)
    {
        bytes = new byte[ID_LENGTH];

        // Needs 16 bytes from offset; for example, input 01 02 03 04 at offsets 0 to 3 is stored
        // as 04 03 02 01.
        bytes[0] = data[3+offset];
        bytes[1] = data[2+offset];
        bytes[2] = data[1+offset];
        bytes[3] = data[0+offset];
        bytes[4] = data[5+offset];
        bytes[5] = data[4+offset];
        bytes[6] = data[7+offset];
        bytes[7] = data[6+offset];
        for (int k=8;k<ID_LENGTH;k++)
            bytes[k] = data[k+offset];

        return bytes;
    }

    public void writeTo(byte[] data, int offset)
        throws ArrayStoreException
    {
        // The length check does not take offset into account.
        if (data.length < 16)
            throw new ArrayStoreException("Destination byte[] must have room for at least 16 bytes, but has a length of only "+data.length+".");

        data[0+offset] = bytes[3];
        data[1+offset] = bytes[2];
        data[2+offset] = bytes[1];
        data[3+offset] = bytes[0];
        data[4+offset] = bytes[5];
        data[5+offset] = bytes[4];
        data[6+offset] = bytes[7];
        data[7+offset] = bytes[6];
        for (int k=8;k<ID_LENGTH;k++)
            data[k+offset] = bytes[k];
    }

    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof ClassID))
            return false;
        ClassID cid = (ClassID)o;
        if (bytes.length!=cid.bytes.length)
            return false;
        for(int k=0;k<bytes.length;k++)
            if (bytes[k]!=cid.bytes[k])
                return false;
        return true;
    }

    public int hashCode()
    {
        return Arrays.hashCode(bytes);
    }

    public String toString()
    {
        StringBuilder s = new StringBuilder(38);
        s.append('{');
        for(int j=0;j<ID_LENGTH;j++)
        {
            s.append(HexDump.toHex(bytes[j]));
            if(j==3 || j==5 || j==7 || j==9)
            s.append('-');
        }
        s.append('}');
        return s.toString();
    }
}
