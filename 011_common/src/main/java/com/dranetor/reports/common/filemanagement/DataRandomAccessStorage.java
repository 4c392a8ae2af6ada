package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.UTF8Codec;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

/** 
 * <code>DataRandomAccessStorage</code> is a wrapper class that adds
 * <code>DataInput</code> and <code>DataOutput</code> read and write down conversion methods to the <code>RandomAccessStorage</code> class.
 *
 * @see RandomAccessStorage
 * @see FileRandomAccessStorage
 * @see FilterRandomAccessStorage
 * @see DataInput
 * @see DataOutput
 */

public class DataRandomAccessStorage extends FilterRandomAccessStorage implements ExtendedDataInput, ExtendedDataOutput
{
    // the initial size in bytes of the byte buffer
    private byte[] byteBuffer = new byte[8];
    /**
     * Created lazily by allocateChars and dropped again by releaseBuffers, so it may be null at
     * any time.
     */
    private char[] charBuffer;
    
    
    /**
     * Returns a scratch array of at least i bytes. Requests up to MAX_BUFFER_SIZE grow and keep
     * the shared buffer, up to 2*i, or i+1024 above 64 KiB (a 100000 byte request caches 101024
     * bytes). Larger requests get a fresh array that is not kept.
     */
    private byte[] allocateBytes(int i) {
        byte[] tmp = byteBuffer;
        if (tmp.length < i) {
            // Oversized requests stay uncached so a single huge string does not pin a huge buffer.
            if (i > MAX_BUFFER_SIZE) {
                return new byte[i];
            }
            tmp = new byte[i > 64*1024 ? i+1024 : 2*i];
            byteBuffer = tmp;
        }
        return tmp;
    }

    
    /**
     * Same growth rule as allocateBytes, but for chars. The null check is needed because the char
     * buffer starts out null and is nulled again by releaseBuffers.
     */
    private char[] allocateChars(int i) {
        char[] tmp = charBuffer;
        if (tmp == null || tmp.length < i) {
            if (i > MAX_BUFFER_SIZE) {
                return new char[i];
            }
            tmp = new char[i > 64*1024 ? i+1024 : 2*i];
            charBuffer = tmp;
        }
        return tmp;
    }


    /**
     * To reduce memory footprint, call this method to request that the stream release any internal buffers it might be holding.
     * 
     * <p>
     * Other methods continue to work after this method has been called; the buffers are reallocated as needed.
     */
    public void releaseBuffers() {
        // The fixed-size reads and writes index byteBuffer up to 8 bytes without a length check,
        // so it must never drop below 8.
        if (byteBuffer.length > 8) {
            // shrink back to the initial 8 byte buffer used by the fixed size reads and writes
            byteBuffer = new byte[8];
        }
        charBuffer = null;
    }
    
    
    /**
     * Constructor that wraps the <code>RandomAccessStorage</code>.
     * 
     * @param randomaccessstorage
     *            The <code>RandomAccessStorage </code> to wrap.
     */
    public DataRandomAccessStorage(RandomAccessStorage randomaccessstorage)
    {
        super(randomaccessstorage);
    }


    /**
     * Writes a {@code byte} array to this file starting at the current file pointer.
     */
    public void write(byte abyte0[]) throws IOException
    {
        // Bypasses any override of write(byte[], int, int) and passes the bytes straight to the
        // wrapped storage.
        ras.write(abyte0, 0, abyte0.length);
    }


    // Write methods

    /**
     * Writes a {@code boolean} to this stream as single boolean byte. <code>true</code> is defined as the value 1 and <code>false</code> as the value 0.
     * @param boolean1  The boolean value to write to this stream.
     */
    public void writeBoolean(boolean boolean1) throws IOException
    {
        // Writes 1 or 0, and readBoolean treats any nonzero byte as true.
        ras.write(boolean1 ? 1 : 0);
    }


    /**
     * Writes a single {@code byte} to this stream.
     * @param b The byte value to write to this stream.
     */
    public void writeByte(int b) throws IOException
    {
        ras.write(b);
    }


    /**
     * Writes a String out as a sequence of bytes in the platform's default charset.
     * @param s The string to write to this stream.
     */
    public void writeBytes(String s) throws IOException
    {
        // Uses the platform default charset, so the byte count can differ from s.length(), and the
        // output can differ between machines.
        byte[] b = s.getBytes();
        ras.write(b, 0, b.length);
    }


    /**
     * Writes a character to this stream as a two byte value.
     * @param c The character value to write to this stream.
     */
    public void writeChar(int c) throws IOException
    {
        // Shares byteBuffer with every other fixed-size read and write, so these calls are not
        // safe to run concurrently on one instance.
        byte[] tmp = byteBuffer;
        RawData.charToData((char)c, tmp, 0);
        ras.write(tmp, 0, 2);
    }


    /**
     * Writes a character to this stream as a two byte value.
     * @param c The character value to write to this stream.
     * @param inReverseOrder If true, then write the bytes in reverse order.
     */
    public void writeChar(int c, boolean inReverseOrder) throws IOException
    {
        // Goes through this object's own writeChar(int), so the reversed value still passes
        // through the normal two-byte writer.
        DataRandomAccessStorage.writeChar(this, c, inReverseOrder);
    }


    /**
     * Writes a character as a two byte value.  If the order needs to be reversed before writing, it will be done for the output.
     * @param os The output to write to.
     * @param c The character to write.
     * @param reverse If true, the bytes of the character will be reversed before writing.
     */
    static void writeChar(DataOutput os, int c, boolean reverse) throws IOException
    {
        if (reverse)
        {
            // The mask clears the sign extension from Short.reverseBytes. For example 0x1234
            // becomes 0x3412.
            c = (int) Short.reverseBytes((short) c) & 0xFFFF;
        }

        os.writeChar(c);
    }


    /**
     * Writes a string to this stream as a sequence of characters each written as a two byte value high byte first.
     * @param s The string value to write to this stream.
     */
    public void writeChars(String s) throws IOException
    {
        int len = s.length();
        // Two output bytes per char. A length above Integer.MAX_VALUE/2 overflows here.
        int off = len*2;
        byte[] tmp = allocateBytes(off);
        char[] chp = allocateChars(len);
        // Copies the chars into a cached array to avoid calling charAt in the loop.
        s.getChars(0, len, chp, 0);
        off = 0;
        for (int i = 0; i < len; i++) {
            // High byte first, which matches DataOutput.writeChars.
            tmp[off++] = (byte)(chp[i] >>> 8);
            tmp[off++] = (byte)chp[i];
        }
        ras.write(tmp, 0, off);
    }


    /**
     * Writes a double to this stream as the eight byte value of its long bits.
     * @param d The double value to write to this stream.
     */
    public void writeDouble(double d) throws IOException
    {
        writeLong(Double.doubleToLongBits(d));
    }


    /**
     * Writes a float to this stream as the four byte value of its int bits.
     * @param f The float value to write to this stream.
     */
    public void writeFloat(float f) throws IOException
    {
        writeInt(Float.floatToIntBits(f));
    }


    /**
     * Writes an int to this stream as a four byte value.
     * @param i The integer value to write to this stream.
     */
    public void writeInt(int i) throws IOException
    {
        byte[] tmp = byteBuffer;
        RawData.Int32ToData(i, tmp, 0);
        ras.write(tmp, 0, 4);
    }

    /**
     * Writes an int to this stream as a four byte value.
     * @param i The integer value to write to this stream.
     * @param inReverseOrder If true, then write the Integer out reversing the byte order.  This method is general
     * enough so that it can deal with both the normal and reversed order case.
     */
    public void writeInt(int i, boolean inReverseOrder) throws IOException
    {
        DataRandomAccessStorage.writeInt(this, i, inReverseOrder);
    }


    /**
     * Writes an integer out as a four byte value.  If the order needs to be reversed before writing, it will be done for the output.
     * @param os The output to write to.
     * @param i The integer to write.
     * @param reverse If true, the bytes of the integer will be reversed before writing.
     */
    static void writeInt(DataOutput os, int i, boolean reverse) throws IOException
    {
        if (reverse)
        {
            i = Integer.reverseBytes(i);
        }
        os.writeInt(i);
    }


    /**
     * Writes a long integer to this stream as a eight byte value.
     * @param l The long integer value to write to this stream.
     */
    public void writeLong(long l) throws IOException
    {
        byte[] tmp = byteBuffer;
        RawData.Int64ToData(l, tmp, 0);
        ras.write(tmp, 0, 8);
    }

    /**
     * Writes a long integer to this stream as a eight byte value.
     * @param l The long integer value to write to this stream.
     * @param inReverseOrder If true, then write the Long out reversing the byte order.  This method is general
     * enough so that it can deal with both the normal and reversed order case.
     */
    public void writeLong(long l, boolean inReverseOrder) throws IOException
    {
        DataRandomAccessStorage.writeLong(this, l, inReverseOrder);
    }


    /**
     * Writes a long integer out as a eight byte value.  If the order needs to be reversed before writing, it will be done for the output.
     * @param os The output to write to.
     * @param l The long integer to write.
     * @param reverse If true, the bytes of the long integer will be reversed before writing.
     */
    static void writeLong(DataOutput os, long l, boolean reverse) throws IOException
    {
        if (reverse)
        {
            l = Long.reverseBytes(l);
        }
        os.writeLong(l);
    }


    /**
     * Writes a short integer to this stream as a two byte value.
     * @param s The short integer value to write to this stream.
     */
    public void writeShort(int s) throws IOException
    {
        byte[] tmp = byteBuffer;
        RawData.Int16ToData(s, tmp, 0);
        ras.write(tmp, 0, 2);
    }


    /**
     * Writes a short to the stream as two bytes.  The order in which the
     * bytes are written depends on the value of inReverseOrder.
     *
     * @param s The value to be written.
     * @param inReverseOrder If true, reverse the order of the bytes when writing.
     */
    public void writeShort(int s, boolean inReverseOrder) throws IOException
    {
        DataRandomAccessStorage.writeShort(this, s, inReverseOrder);
    }


    /**
     * Writes a short integer out as a two byte value.  If the order needs to be reversed before writing, it will be done for the output.
     * @param os The output to write to.
     * @param s The short integer to write.
     * @param reverse If true, the bytes of the short integer will be reversed before writing.
     */
    static void writeShort(DataOutput os, int s, boolean reverse) throws IOException
    {
        if (reverse)
        {
            // No mask here, since writeShort only keeps the low 16 bits.
            s = (int) Short.reverseBytes((short) s);
        }
        os.writeShort(s);
    }


    /**
     * Writes a string out as a sequence of characters each encoded in utf8 format.
     * @param s The string to write to this stream.
     */
    public void writeUTF(String s) throws IOException
    {
        // An empty string still writes the two-byte zero length so readUTF reads it back as "".
        if (s.length() == 0)
        {
             writeShort(0);
             return;
        }
         
        int sb = UTF8Codec.utf8Length(s);
        // The unsigned 16-bit prefix cannot hold more than 65535, so longer encodings must use
        // writeLongUTF.
        if (sb > 65535)
        {
            throw new UTFDataFormatException("encoded string too long: "+sb+" bytes");
        }
        // The prefix counts encoded bytes, not chars.
        writeShort(sb);
        byte[] tmp = allocateBytes(sb);
        UTF8Codec.encode(s, tmp, 0);
        // The length must be written before the payload, because the read side reads the prefix
        // first to size its buffer.
        write(tmp, 0, sb);
    }


    /**
     * Writes a long string out as a sequence of characters each encoded in utf8 format.
     * @param s The string to write to this stream.
     */
    public void writeLongUTF(String s) throws IOException
    {
        if (s.length() == 0)
        {
             writeInt(0);
             return;
        }
         
        int sb = UTF8Codec.utf8Length(s);
        // The prefix is a signed int with no upper check, and readLongUTF rejects negative
        // lengths.
        writeInt(sb);
        byte[] tmp = allocateBytes(sb);
        UTF8Codec.encode(s, tmp, 0);
        write(tmp, 0, sb);
     }
    
    
    /**
     * Writes a string to the output file with a character count prefix (unlike writeUTF, uses Unicode encoding and an 32-bit length
     * prefix). This method has no relation to writeUTF; especially in that it uses a
     * different encoding mechanism. Use writeLongUTF if you want to output a string in the UTF encoding mechanism
     * @param s The string to write.
     */
    public void writeString(String s) throws IOException
    {
        // Unlike writeUTF, the prefix is the char count. The payload is 2*size bytes, high byte
        // first.
        int size = s.length();
        if (size==0)
        {
             writeInt(0);
             return;
        }
        writeInt(size);
        // Zero-length strings return early, before any scratch array is allocated.
        byte[] tmp = allocateBytes(size*2);
        for (int i = 0; i < size; i++)
        {
            RawData.charToData(s.charAt(i), tmp, i*2);
        }
        write(tmp, 0, size*2);
    }


    // Read methods

    /**
     * Reads a boolean value from the stream.
     * @return The boolean value read.
     */
    public boolean readBoolean() throws IOException
    {
        int ch = ras.read();
        if (ch < 0)
            throw new EOFException();
            
        return (ch != 0);
    }


    /**
     * Reads a byte value from the stream.
     * @return The signed byte read.
     */
    public byte readByte() throws IOException
    {
        int ch = ras.read();
        if (ch < 0)
            throw new EOFException();
            
        return (byte) ch;
    }


    /**
     * Reads a Unicode char value from this stream.
     * @return The char value read.
     */
    public char readChar() throws IOException
    {
        byte[] tmp = byteBuffer;
        // A short read is treated as end of file. The bytes are not retried, so the underlying
        // storage is expected to return everything that is available.
        if (ras.read(tmp, 0, 2) != 2)
            throw new EOFException();
        return RawData.charFromData(tmp, 0);
    }

    /** 
     * Reads a two-byte Unicode character, by reading two bytes from the stream.
     * 
     * The order in which the bytes are read depends on <code>a_isIntelOrder</code>.
     * 
     * @param a_isIntelOrder If <code>true</code>, then use
     *      Intel byte order (least significant first). Otherwise, use
     *      Motorola byte order (most significant byte first).  
     * @return the two bytes converted to a character. The conversion uses the Java virtual machine's big-endian rule.
     * @see     java.io.DataInput#readChar()
     */
    public char readChar(boolean a_isIntelOrder) throws IOException
    {
        return readChar(this, a_isIntelOrder);
    }
    
    /**
     * Reads a character.  This routine reverses the order of the bytes when
     * the order is reversed.  This ensures that the general case can deal with
     * the normal and reversed case.
     *
     * @param is The input to read from.
     * @param reverse If true, the character will be read and the bytes switched before returning.
     */
    static char readChar(DataInput is, boolean reverse) throws IOException
    {
        char c = is.readChar();
        if (reverse)
        {
            // Reads with the normal big-endian readChar and then swaps the bytes, so a
            // little-endian value is recovered.
            c = (char) ((int) Short.reverseBytes((short) c) & 0xFFFF);
        }
        return c;
    }


    /**
     * Reads a double value from the stream.
     * @return The double read.
     */
    public double readDouble () throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads a float value from the stream.
     * @return The float value read.
     */
    public float readFloat () throws IOException
    {
        int r = readInt();
        return Float.intBitsToFloat(r);
    }

    
    /**
     * {@inheritDoc}
     */
    public void readFully(byte abyte0[]) throws IOException
    {
        readFully(abyte0, 0, abyte0.length);
    }


    /**
     * {@inheritDoc}
     */
    public void readFully(byte abyte0[], int i, int j) throws IOException
    {
        // Delegates the loop that fills the whole range, so the three-argument read is not used
        // here directly.
        RandomAccessStorages.readFully(this, abyte0, i, j);
    }

    /**
     * Reads an int value from the stream.
     * @return The integer value read.
     */
    public int readInt() throws IOException
    {
        byte[] tmp = byteBuffer;
        if (ras.read(tmp, 0, 4) != 4)
            throw new EOFException();
        return RawData.Int32sFromData(tmp, 0);
    }

    /** 
     * Reads four input bytes and returns an integer value.
     * 
     * The order in which the bytes are read depends on {@code a_isIntelOrder}.
     * 
     * @param a_isIntelOrder If {@code true} then reverse order, i.e., use the little endian byte order,
     *      otherwise use the big endian byte order.
     * @return the four bytes converted to an int value. The conversion uses Big-endian rule.
     * @see java.io.DataInput#readInt()
     */
    public int readInt(boolean a_isIntelOrder) throws IOException
    {
        return DataRandomAccessStorage.readInt(this, a_isIntelOrder);
    }
    
    /**
     * Reads an integer. This routine reverses the order of the bytes when
     * the order is reversed.  This ensures that the general case can deal with
     * the normal and reversed case.
     *
     * @param is The input to read from.
     * @param reverse If true, the integer will be read and the bytes
     *      switched before returning.
     */
    static int readInt(DataInput is, boolean reverse) throws IOException
    {
        int i = is.readInt();
        if (reverse)
        {
            i = Integer.reverseBytes(i);
        }
        return i;
    }


    /**
     * Unsupported.
     * @return Nothing
     */
    public String readLine() throws IOException
    {
        // Line reading has no byte-oriented meaning here, so it always fails.
        throw new UnsupportedOperationException("readLine not supported");
    }

    /**
     * Reads a long value from the stream.
     * @return The long integer value read.
     */
    public long readLong() throws IOException
    {
        byte[] tmp = byteBuffer;
        if (ras.read(tmp, 0, 8) != 8)
            throw new EOFException();
        return RawData.Int64sFromData(tmp, 0);
    }

    /** 
     * Reads eight input bytes and returns a long value.
     * 
     * The order in which the bytes are read depends on {@code a_isIntelOrder}.
     * 
     * @param a_isIntelOrder If {@code true} then reverse order, i.e., use the little endian byte order,
     *      otherwise use the big endian byte order.
     * @return the eight bytes converted to a long value. The conversion uses Big-endian rule.
     * @see java.io.DataInput#readLong()
     */
    public long readLong(boolean a_isIntelOrder) throws IOException
    {
        return DataRandomAccessStorage.readLong(this, a_isIntelOrder);
    }
    
    /**
     * Reads a long.  This routine reverses the order of the bytes when the
     * order is reversed.  This ensures that the general case can deal with the
     * normal and reversed case.
     *
     * @param is The input to read from.
     * @param reverse If true, the long will be read and the bytes switched before returning.
     */
    static long readLong(DataInput is, boolean reverse) throws IOException
    {
        long l = is.readLong();

        if (reverse)
        {
            l = Long.reverseBytes(l);
        }

        return l;
    }


    /**
     * Reads a short integer from the stream.
     * @return The signed 16 bit value.
     */
    public short readShort() throws IOException
    {
        byte[] tmp = byteBuffer;
        if (ras.read(tmp, 0, 2) != 2)
            throw new EOFException();
        return (short) RawData.Int16sFromData(tmp, 0);
    }

    /** 
     * Reads two input bytes and returns a short value.
     * 
     * The order in which the bytes are read depends on {@code a_isIntelOrder}.
     * 
     * @param a_isIntelOrder  If <code>true</code>, then use
     *      Intel byte order (least significant first). Otherwise, use
     *      Motorola byte order (most significant byte first).  
     * @return the two bytes converted to a short value. The conversion uses Big-endian rule.
     * @see java.io.DataInput#readShort()
     */
    public short readShort(boolean a_isIntelOrder) throws IOException
    {
        return DataRandomAccessStorage.readShort(this, a_isIntelOrder);
    }

    /**
     * Reads a short.  This routine reverses the order of the bytes when the
     * order is reversed.  This ensures that the general case can deal with the
     * normal and reversed cases.
     *
     * @param is The input to read from.
     * @param reverse If true, the short will be read and the bytes switched before returning.
     */
    static short readShort(DataInput is, boolean reverse) throws IOException
    {
        short s = is.readShort();

        if (reverse)
        {
            s = Short.reverseBytes(s);
        }

        return s;
    }


    /**
     * Reads a string of utf8 encoded characters from the stream.
     * @return The string read.
     */
    public String readUTF() throws IOException
    {
        // The prefix is read unsigned so lengths from 32768 to 65535 do not become negative.
        return readStringData(readUnsignedShort());
    }
    
    /**
     * Reads a string of utf8 encoded characters from the stream with a byte count larger than 65535 after a 4 byte prefixed count.
     * @return The string read.
     */
    public String readLongUTF() throws IOException
    {
        // A negative prefix is rejected by checkDataLength, not treated as zero.
        return readStringData(readInt());
    }

    /**
     * helper method for readUTF and readLongUTF
     * @param i length of string to read in
     * @return resulting string, decoded
     * @exception IOException all exceptions are passed through
     */
    private String readStringData(int i) throws IOException {
        if (i==0)
            return "";
        // Checks the prefix against the bytes left before allocating, so a corrupt length cannot
        // force a huge allocation.
        checkDataLength(i);
        byte[] tmp = allocateBytes(i);
        readFully(tmp, 0, i);
        // A UTF-8 decode never yields more chars than input bytes, so i chars are always enough.
        char[] ch = allocateChars(i);
        int z = UTF8Codec.decode(tmp, 0, i, ch, 0);
        return new String(ch, 0, z);
    }

    /**
     * Verifies that a length prefix read from the stream is not negative and
     * does not exceed the number of bytes remaining in the storage.
     * @param n the number of bytes about to be read
     * @exception IOException if the length is negative or beyond the end of the storage
     */
    private void checkDataLength(long n) throws IOException {
        if (n < 0)
            throw new IOException("Invalid data length: " + n);
        // Uses length() and getFilePointer() of this filter, which pass through to the wrapped
        // storage.
        if (n > length() - getFilePointer())
            throw new EOFException();
    }

    /**
     * Reads a string from the file stream. Encoded in a UTF-16 format, prefixed by a 4 byte length.
     * @return The string read.
     */
    public String readString() throws IOException
    {
        int size = readInt();
        if (size==0)
            return "";
        // The long multiply avoids int overflow when a large size is doubled.
        checkDataLength(2L * size);
        
        // Within int range here because checkDataLength bounded 2*size by the bytes remaining.
        byte[] tmp = allocateBytes(size*2);
        readFully(tmp, 0, size*2);
        char[] ch = allocateChars(size);
        for (int i = 0; i < size; i++)
        {
            ch[i] = RawData.charFromData(tmp, i*2);
        }
        return String.valueOf(ch, 0, size);
    }


    /**
     * Reads an unsigned byte from the stream.
     * @return the unsigned byte read as an int.
     */
    public int readUnsignedByte() throws IOException
    {
        int tmp = ras.read();
        if (tmp < 0)
            throw new EOFException();
        return tmp;
    }


    /**
     * Reads an unsigned short integer from the stream.
     * @return the unsigned short read as an int.
     */
    public int readUnsignedShort() throws IOException
    {
        byte[] tmp = byteBuffer;
        if (ras.read(tmp, 0, 2) != 2)
            throw new EOFException();
        return RawData.Int16uFromData(tmp, 0);
    }

    /** 
     * Reads two input bytes and returns an int value that is an unsigned 16-bit value.
     * 
     * The order in which the bytes are read depends on {@code a_isIntelOrder}.
     * 
     * @param a_isIntelOrder  If <code>true</code>, then use
     *      Intel byte order (least significant first). Otherwise, use
     *      Motorola byte order (most significant byte first).  
     * @return the two bytes converted to an int value (unsigned 16 bit). The conversion uses Big-endian rule.
     * @see java.io.DataInput#readShort()
     */
    public int readUnsignedShort(boolean a_isIntelOrder) throws IOException
    {
        return DataRandomAccessStorage.readUnsignedShort(this, a_isIntelOrder);
    }
    
    /**
     * Reads an unsigned short.  This routine reverses the order of the bytes when the order is reversed.  This ensures that the
     * general case can deal with the normal and reversed case.
     *
     * @param is The input to read from.
     * @param reverse If true, the short will be read and the bytes switched before returning.
     */
    static int readUnsignedShort(DataInput is, boolean reverse) throws IOException
    {
        int s = is.readUnsignedShort();

        // Short.reverseBytes does sign extension so clear the uppper two bytes.
        if (reverse)
        {
            // The mask clears the sign extension so the result stays in 0 to 65535.
            s = (int) Short.reverseBytes((short) s) & 0xFFFF;
        }

        return s;
    }


    /**
     * Skips an integral number of bytes in this file.
     * @param i The number of bytes to skip.
     * @return An integer value detailing the actual number of bytes skipped.
     */
    public int skipBytes(int i) throws IOException
    {
        // The narrowing cast is safe for the result because the request was itself an int.
        return (int)RandomAccessStorages.skip(ras, i);
    }
    
    /**
     * Are reads and writes always done straight through to the underlying
     * ras with no buffering?  May be used to optimize reading by
     * bypassing this when it's an InMemoryRandomAccessStorage.
     * @see com.dranetor.reports.common.filemanagement.FilterRandomAccessStorage
     */
    public boolean isBypassable() {
        // All buffering here is per call, so nothing is held between operations and wrappers may
        // go straight to the storage beneath.
        return true;
    }
    
    /**
     * Largest requested buffer size that is kept cached; larger buffers are allocated per call.
     */
    private static final int MAX_BUFFER_SIZE = 128*1024;

    /*
     * ExtendedDataInput and ExtendedDataOutput: compact values are written at their full size,
     * with their bytes reversed when flip is true; strings carry a 4-byte length prefix.
     */

    public void writeCompactInt(int v, boolean flip) throws IOException
    {
        writeInt(flip ? Integer.reverseBytes(v) : v);
    }

    public void writeCompactShort(int v, boolean flip) throws IOException
    {
        writeShort(flip ? Short.reverseBytes((short) v) : v);
    }

    public void writeCompactUnsignedShort(int v, boolean flip) throws IOException
    {
        writeCompactShort(v, flip);
    }

    public void writeCompactLong(long v, boolean flip) throws IOException
    {
        writeLong(flip ? Long.reverseBytes(v) : v);
    }

    public void writeUtf8String(String s) throws IOException
    {
        int len = UTF8Codec.utf8Length(s);
        // The prefix counts bytes.
        writeInt(len);
        if (len > 0)
        {
            byte[] bytes = new byte[len];
            UTF8Codec.encode(s, bytes, 0);
            write(bytes, 0, len);
        }
    }

    public void writeUtf16String(String s) throws IOException
    {
        // The prefix counts chars; each char follows as two bytes.
        writeInt(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            writeChar(s.charAt(i));
        }
    }

    public char readCompactChar(boolean flip) throws IOException
    {
        char c = readChar();
        return flip ? (char) (Short.reverseBytes((short) c) & 0xffff) : c;
    }

    public int readCompactInt(boolean flip) throws IOException
    {
        int v = readInt();
        return flip ? Integer.reverseBytes(v) : v;
    }

    public long readCompactLong(boolean flip) throws IOException
    {
        long v = readLong();
        return flip ? Long.reverseBytes(v) : v;
    }

    public short readCompactShort(boolean flip) throws IOException
    {
        short v = readShort();
        return flip ? Short.reverseBytes(v) : v;
    }

    public int readCompactCount(boolean flip) throws IOException
    {
        return readCompactShort(flip) & 0xffff;
    }

    public String readUtf8String() throws IOException
    {
        int len = readInt();
        if (len == 0)
        {
            return "";
        }
        if (len < 0)
        {
            throw new UTFDataFormatException("invalid string length: " + len);
        }
        byte[] bytes = new byte[len];
        readFully(bytes, 0, len);
        // UTF-8 decodes to at most one char per byte.
        char[] chars = new char[len];
        int n = UTF8Codec.decode(bytes, 0, len, chars, 0);
        return new String(chars, 0, n);
    }

    public String readUtf16String() throws IOException
    {
        int count = readInt();
        if (count < 0)
        {
            throw new UTFDataFormatException("invalid string length: " + count);
        }
        char[] chars = new char[count];
        for (int i = 0; i < count; i++)
        {
            chars[i] = readChar();
        }
        return new String(chars);
    }
    
}
