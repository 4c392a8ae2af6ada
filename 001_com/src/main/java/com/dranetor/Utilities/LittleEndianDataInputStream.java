/*
 * Reads little-endian numbers from a wrapped DataInput by building each value from single-byte
 * reads, low byte first, and counts every byte consumed in curByteN. The standard DataInput
 * methods map onto these readers, so readInt, readLong, readFloat and readDouble return
 * little-endian values, while readBoolean, readLine and readUTF only throw. Because byte reads,
 * readFully and skipBytes all add to the count, seek can move forward to an absolute position by
 * skipping the difference, but it can never go back.
 */
package com.dranetor.Utilities;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class LittleEndianDataInputStream implements LittleEndianDataInput, DataInput, StreamRandomAccess
{
    /**
     *  Underlying input that the bytes are read from.
     */
    protected DataInput in;
    
    /**
     *  Bytes read so far.
     */
    protected int curByteN;


    /************************************************************************************/
    /**
     *  Constructor.
     *  @param in input stream to read from
     */
    public LittleEndianDataInputStream(DataInput in)
    {
        // curByteN starts at zero, so every position is counted from where the wrapped input stood
        // when it was wrapped.
        this.in = in;
    }


    /************************************************************************************/
    public void close() throws IOException
    {
        // Only a DataInputStream is closed; any other DataInput passed in is left open.
        if (in instanceof DataInputStream) {
            DataInputStream inStream = (DataInputStream)in;
            inStream.close();
        }
    }


    /************************************************************************************/
    public long readInt64s() throws IOException
    {
        // The low word is read unsigned so its top bit cannot spread into the upper half, and the
        // signed high word carries the sign; bytes FF FF FF FF 00 00 00 00 give 4294967295, not
        // -1.
        long ls = readInt32u();

        long ms = (long)readInt32s();

        return (ms << 32) + ls;
    }
    
    
    /************************************************************************************/
    public long readInt32u() throws IOException
    {
        long ls = (long)readInt16u();

        long ms = (long)readInt16u();

        // Both halves are unsigned, so the result stays within 0 to 4294967295, which is why it is
        // returned as a long.
        return (ms << 16) + ls;  
    }
    
    
    /************************************************************************************/
    public int readInt32s() throws IOException
    {
        int ls = readInt16u();

        int ms  = readInt16s();

        // For example, bytes FE FF FF FF give ls = 0xFFFE and ms = -1, so (-1 << 16) + 65534 = -2.
        return (ms << 16) + ls;
    }


    /************************************************************************************/
    public int readInt16u() throws IOException
    {
        int ls = readInt8u();

        int ms = readInt8u();

        return (ms << 8) + ls;
    }
    
    
    /************************************************************************************/
    public int readInt16s() throws IOException
    {
        int ls = readInt8u();

        int ms  = readInt8s();

        // readInt8s sign-extends the high byte: bytes 34 12 give 4660, while bytes FF FF give (-1
        // << 8) + 255 = -1.
        return (ms << 8) + ls;
    }


    /************************************************************************************/
    public int readInt8u() throws IOException
    {
        int data = in.readUnsignedByte();
        // Every single-byte read in this class goes through readInt8u or readInt8s, so counting
        // here keeps curByteN correct for all the multi-byte readers built on them.
        curByteN++;
        return data;
    }
    
    
    /************************************************************************************/
    public int readInt8s() throws IOException
    {
        byte data = in.readByte();
        curByteN++;
        return data;
    }


    /************************************************************************************/
    public boolean readBoolean()
    throws IOException
    {
        throw new IOException("LittleEndianDataInputStream: 'readBoolean' not implemented.");
    }

    /************************************************************************************/
    public byte readByte()
    throws IOException
    {
        return (byte)readInt8s();
    }

    /************************************************************************************/
    public char readChar()
    throws IOException
    {
        // Two bytes are combined low byte first, unlike DataInputStream.readChar, which reads the
        // high byte first.
        return (char)readInt16u();
    }

    /************************************************************************************/
    public double readDouble()
    throws IOException
    {
        // The eight bytes are assembled as a little-endian long, and that bit pattern is then
        // taken as an IEEE double.
        return Double.longBitsToDouble(readInt64s());
    }

    /************************************************************************************/
    public float readFloat()
    throws IOException
    {
        return Float.intBitsToFloat(readInt32s());
    }

    /************************************************************************************/
    public void readFully(byte[] b)
    throws IOException
    {
        in.readFully(b);
        // DataInput.readFully either fills all of b or throws, so the count only grows when the
        // whole array was read.
        curByteN += b.length;
    }
    
    /************************************************************************************/    
    public void readFully(byte[] b, int off, int len)
    throws IOException
    {
        in.readFully(b, off, len);
        curByteN+= len;
    }

    /************************************************************************************/
    public int readInt()
    throws IOException
    {
        return readInt32s();
    }

    /************************************************************************************/
    public String readLine()
    throws IOException
    {
        throw new IOException("LittleEndianDataInputStream: 'readLine' not implemented.");
    }

    /************************************************************************************/
    public long readLong()
    throws IOException
    {
        return readInt64s();
    }

    /************************************************************************************/
    public short readShort()
    throws IOException
    {
        return (short)readInt16s();
    }

    /************************************************************************************/
    public int readUnsignedByte()
    throws IOException
    {
        return readInt8u();
    }

    /************************************************************************************/
    public int readUnsignedShort()
    throws IOException
    {
        return readInt16u();
    }

    /************************************************************************************/
    public String readUTF()
    throws IOException
    {
        throw new IOException("LittleEndianDataInputStream: 'readUTF' not implemented.");
    }

    /************************************************************************************/
    public int skipBytes(int n)
    throws IOException
    {
        int skipped = in.skipBytes(n);
        // skipBytes may skip fewer than n bytes, so only the number actually skipped is added to
        // the count.
        curByteN += skipped;
        return skipped;
    }

    /************************************************************************************/
    // Return number of bytes read.
    //
    public int getCurByteN()
    {
        return curByteN;
    }

    /************************************************************************************/
    // Seek to a position. N cannot be less than the number of bytes read.
    //
    public void seek(int n)
    throws IOException
    {
        // Example: with curByteN at 10, seek(25) needs to skip 15 bytes, which skipBytes may do as
        // 8 and then 7 over two passes.
        if (n == curByteN) {
            return;
        }

        if (n < curByteN) {
            throw new IOException(
                "LittleEndianDataInputStream: 'seek' cannot go backwards.");
        }

        int left = n - curByteN;

        while (left > 0) {
            int done = skipBytes(left);
            if (done > 0) {
                left -= done;
            } else {
                // A skip that returns zero made no progress, so seek throws rather than looping
                // forever at the end of input.
                throw new IOException(
                    "LittleEndianDataInputStream: 'seek' cannot go beyond end of file.");
            }
        }
    }
}
