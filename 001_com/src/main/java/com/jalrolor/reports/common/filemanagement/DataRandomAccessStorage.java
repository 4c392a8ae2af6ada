package com.jalrolor.reports.common.filemanagement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;

/**
 * Adds data IO operations to a random access storage.
 */
public class DataRandomAccessStorage
extends FilterRandomAccessStorage
implements ExtendedDataInput, ExtendedDataOutput {

    /**
     * Scratch arrays up to 131072 bytes or chars are kept for reuse; larger requests get a one-off
     * array that is not kept.
     */
    private static final int MAX_POOLED_SIZE = 131072;

    /* buffers for reading/writing values, used by most methods */
    private byte[] scratchBytes = new byte[8];

    /**
     * Stays null until a string method first needs it.
     */
    private char[] scratchChars;

    /**
     * Ensures that the scratch byte range is at least the given size.
     */
    private byte[] ensureByteScratch(int size) {
        byte[] scratch = scratchBytes;

        if (scratch.length < size) {
            if (size > MAX_POOLED_SIZE) {
                return new byte[size];
            }
            // Up to 65536 the size doubles (100 becomes 200); above that 1024 is added (70000
            // becomes 71024). So a kept array is at most 132096 long.
            int newSize = size > 65536 ? size+1024 : size<<1;
            scratchBytes = scratch = new byte[newSize];
        }
        return scratch;
    }

    /**
     * Ensures that the scratch char range is at least the given size.
     */
    private char[] ensureCharScratch(int size) {
        char[] scratch = scratchChars;

        if (scratch == null || scratch.length < size) {
            if (size > MAX_POOLED_SIZE) {
                return new char[size];
            }
            int newSize = size > 65536 ? size+1024 : size<<1;
            scratchChars = scratch = new char[newSize];
        }
        return scratch;
    }

    public void releaseScratchBuffers() {
        // Shrinking to 8, not smaller, keeps the invariant that scratchBytes holds at least 8
        // bytes. The fixed-width methods use it directly without ensureByteScratch.
        if (scratchBytes.length > 8)
            scratchBytes = new byte[8];
        scratchChars = null;
    }

    /**
     * Creates a data view onto the given random access storage.
     * @param delegate  The storage to delegate to.
     */
    public DataRandomAccessStorage(RandomAccessStorage delegate) {
        super(delegate);
    }

    ///////////////////////////////////
    // ExtendedDataOutput operations //
    ///////////////////////////////////

    public void write(byte[] v) throws IOException {
        delegate.write(v, 0, v.length);
    }

    public void writeBoolean(boolean b) throws IOException {
        delegate.write(b ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
        delegate.write(v);
    }

    public void writeBytes(String s) throws IOException {
        byte[] bytes = s.getBytes();

        delegate.write(bytes, 0, bytes.length);
    }

    public void writeChar(int v) throws IOException {
        // Relies on scratchBytes always holding at least 8 bytes.
        byte[] scratch = scratchBytes;

        RawData.writeChar((char) v, scratch, 0);
        delegate.write(scratch, 0, 2);
    }

    public void writeCompactChar(int v, boolean flip) throws IOException {
        writeCharOrdered(this, v, flip);
    }

    static void writeCharOrdered(DataOutput output, int v, boolean flip)
            throws IOException {
        // flip swaps the two bytes, for example 0x1234 becomes 0x3412. The mask keeps the value as
        // an unsigned 16-bit char.
        output.writeChar(flip ? Short.reverseBytes((short) v) & 0xffff : v);
    }

    public void writeChars(String s) throws IOException {
        final int length = s.length();

        // Each char is written as two bytes, high byte first; for example 'A' (0x0041) becomes 00
        // 41.
        int n = 2 * length;
        byte[] bytes = ensureByteScratch(n);

        char[] chars = ensureCharScratch(length);
        s.getChars(0, length, chars, 0);

        int k = 0;
        for (int c = 0; c < length; c++) {
            bytes[k++] = (byte) (chars[c] >>> 8);
            bytes[k++] = (byte) chars[c];
        }

        delegate.write(bytes, 0, n);
    }

    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeInt(int v) throws IOException {
        byte[] scratch = scratchBytes;

        RawData.writeInt(v, scratch, 0);
        delegate.write(scratch, 0, 4);
    }

    public void writeCompactInt(int v, boolean flip) throws IOException {
        writeIntOrdered(this, v, flip);
    }

    static void writeIntOrdered(DataOutput output, int v, boolean flip)
            throws IOException {
        // Four bytes, reversed when flip is true.
        output.writeInt(flip ? Integer.reverseBytes(v) : v);
    }

    public void writeLong(long v) throws IOException {
        byte[] scratch = scratchBytes;

        RawData.writeLong(v, scratch, 0);
        delegate.write(scratch, 0, 8);
    }

    public void writeCompactLong(long v, boolean flip) throws IOException {
        writeLongOrdered(this, v, flip);
    }

    static void writeLongOrdered(DataOutput output, long v, boolean flip) throws IOException {
        output.writeLong(flip ? Long.reverseBytes(v) : v);
    }

    public void writeShort(int v) throws IOException {
        byte[] scratch = scratchBytes;

        RawData.writeShort(v, scratch, 0);
        delegate.write(scratch, 0, 2);
    }

    public void writeCompactShort(int v, boolean flip) throws IOException {
        writeShortOrdered(this, v, flip);
    }

    public void writeCompactUnsignedShort(int v, boolean flip) throws IOException {
        writeShortOrdered(this, v, flip);
    }

    static void writeShortOrdered(DataOutput output, int v, boolean flip) throws IOException {
        output.writeShort(flip ? Short.reverseBytes((short) v) : v);
    }

    public void writeUTF(String s) throws IOException {
        // An empty string writes only a zero length and no payload.
        if (s.length() == 0) {
            writeShort(0);
            return;
        }
        int len = UTF8Codec.utf8Length(s);
        // The length prefix is an unsigned 16-bit value, so it is checked before anything is
        // written and an oversize string leaves no partial output.
        if (len > 65535) {
            throw new UTFDataFormatException("encoded string too long: " + len + " bytes");
        }
        writeShort(len);

        // bytes may be the pooled scratch array; it is fully written out before any other method
        // can reuse it.
        byte[] bytes = ensureByteScratch(len);
        UTF8Codec.encode(s, bytes, 0);
        write(bytes, 0, len);
    }

    /**
     * Writes a string in utf8 format, using bytes and prefixing
     * it's length using 4 bytes.
     *
     * @param s
     * string to write
     * @throws IOException
     * if an IO exception occurs
     */
    public void writeUtf8String(String s) throws IOException {
        if (s.length() == 0) {
            writeInt(0);
            return;
        }
        int len = UTF8Codec.utf8Length(s);
        // Uses a 4-byte length prefix, so there is no 65535-byte limit here.
        writeInt(len);

        byte[] bytes = ensureByteScratch(len);
        UTF8Codec.encode(s, bytes, 0);
        write(bytes, 0, len);
    }

    public void writeUtf16String(String s) throws IOException {
        int length = s.length();

        if (length == 0) {
            writeInt(0);
            return;
        }

        // The prefix counts chars, not bytes; the payload is twice this long.
        writeInt(length);

        byte[] bytes = ensureByteScratch(length * 2);

        for (int i = 0; i < length; i++) {
            RawData.writeChar(s.charAt(i), bytes, i * 2);
        }
        write(bytes, 0, length * 2);
    }

    //////////////////////////////////
    // ExtendedDataInput operations //
    //////////////////////////////////

    public boolean readBoolean() throws IOException {
        int b = delegate.read();

        // A negative result from the delegate is treated as end of data.
        if (b < 0)
            throw new java.io.EOFException();

        return (b != 0);
    }

    public byte readByte() throws IOException {
        int b = delegate.read();

        if (b < 0)
            throw new java.io.EOFException();

        return (byte) b;
    }

    public char readChar() throws IOException {
        byte[] scratch = scratchBytes;

        // On a short read the bytes already consumed are not restored before the EOFException.
        if (delegate.read(scratch, 0, 2) != 2)
            throw new java.io.EOFException();

        return RawData.readChar(scratch, 0);
    }

    public char readCompactChar(boolean flip) throws IOException {
        return readCharOrdered(this, flip);
    }

    static char readCharOrdered(DataInput input, boolean flip) throws IOException {
        char c = input.readChar();

        return flip ? (char) (Short.reverseBytes((short) c) & 0xffff) : c;
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    public void readFully(byte[] bytes, int off, int len) throws IOException {
        RandomAccessStorages.readFully(this, bytes, off, len);
    }

    public int readInt() throws IOException {
        byte[] scratch = scratchBytes;

        if (delegate.read(scratch, 0, 4) != 4)
            throw new java.io.EOFException();

        return RawData.readInt(scratch, 0);
    }

    public int readCompactInt(boolean flip) throws IOException {
        return readIntOrdered(this, flip);
    }

    static int readIntOrdered(DataInput input, boolean flip) throws IOException {
        int v = input.readInt();

        return flip ? Integer.reverseBytes(v) : v;
    }

    // Not implemented.
    public String readLine() throws IOException {
        throw new UnsupportedOperationException("readLine not supported");
    }

    public long readLong() throws IOException {
        byte[] scratch = scratchBytes;

        if (delegate.read(scratch, 0, 8) != 8)
            throw new java.io.EOFException();

        return RawData.readLong(scratch, 0);
    }

    public long readCompactLong(boolean flip) throws IOException {
        return readLongOrdered(this, flip);
    }

    static long readLongOrdered(DataInput input, boolean flip) throws IOException {
        long v = input.readLong();

        return flip ? Long.reverseBytes(v) : v;
    }

    public short readShort() throws IOException {
        byte[] scratch = scratchBytes;

        if (delegate.read(scratch, 0, 2) != 2)
            throw new java.io.EOFException();

        return (short) RawData.readShort(scratch, 0);
    }

    public short readCompactShort(boolean flip) throws IOException {
        return readShortOrdered(this, flip);
    }

    static short readShortOrdered(DataInput input, boolean flip) throws IOException {
        short v = input.readShort();

        return flip ? Short.reverseBytes(v) : v;
    }

    public String readUTF() throws IOException {
        // readUTF takes an unsigned 16-bit length; readUtf8String takes a signed 4-byte one, and a
        // negative length is rejected in readEncodedString.
        return readEncodedString(readUnsignedShort());
    }

    public String readUtf8String() throws IOException {
        return readEncodedString(readInt());
    }

    private String readEncodedString(int len) throws IOException {
        if (len == 0) {
            return "";
        }
        if (len < 0) {
            throw new UTFDataFormatException("invalid string length: " + len);
        }
        byte[] bytes = readLengthPrefixedBytes(len);

        // UTF-8 decodes to at most one char per byte, so len chars always suffice.
        char[] chars = ensureCharScratch(len);
        int n = UTF8Codec.decode(bytes, 0, len, chars, 0);

        return new String(chars, 0, n);
    }

    public String readUtf16String() throws IOException {
        int count = readInt();

        if (count == 0) {
            return "";
        }
        // count * 2 must fit in an int, hence the limit of Integer.MAX_VALUE / 2.
        if (count < 0 || count > Integer.MAX_VALUE / 2) {
            throw new UTFDataFormatException("invalid string length: " + count);
        }
        byte[] bytes = readLengthPrefixedBytes(count * 2);
        char[] chars = ensureCharScratch(count);

        for (int i = 0; i < count; i++) {
            chars[i] = RawData.readChar(bytes, i * 2);
        }
        return String.valueOf(chars, 0, count);
    }

    /**
     * Reads len bytes, growing the buffer only as data is actually read.
     */
    private byte[] readLengthPrefixedBytes(int len) throws IOException {
        // Small lengths reuse the scratch array. Larger lengths come from the stream, so the
        // buffer grows only as data arrives, and a corrupt length fails at end of data instead of
        // allocating it all up front.
        if (len <= MAX_POOLED_SIZE) {
            byte[] bytes = ensureByteScratch(len);
            readFully(bytes, 0, len);
            return bytes;
        }
        byte[] bytes = new byte[MAX_POOLED_SIZE];
        int filled = 0;
        while (filled < len) {
            if (filled == bytes.length) {
                // Doubling is capped at len, so the final array has exactly len bytes; for
                // example, 300000 grows 131072, then 262144, then 300000.
                bytes = Arrays.copyOf(bytes, (int) Math.min((long) bytes.length * 2, len));
            }
            int n = bytes.length - filled;
            readFully(bytes, filled, n);
            filled += n;
        }
        return bytes;
    }

    public int readUnsignedByte() throws IOException {
        int b = delegate.read();

        if (b < 0)
            throw new java.io.EOFException();

        return b;
    }

    public int readUnsignedShort() throws IOException {
        byte[] scratch = scratchBytes;

        if (delegate.read(scratch, 0, 2) != 2)
            throw new java.io.EOFException();

        return RawData.readUnsignedShort(scratch, 0);
    }

    public int readCompactCount(boolean flip) throws IOException {
        return readUnsignedShortOrdered(this, flip);
    }

    static int readUnsignedShortOrdered(DataInput input, boolean flip) throws IOException {
        int v = input.readUnsignedShort();

        // Swaps the two bytes and masks, so the result stays in 0 to 65535.
        return flip ? Short.reverseBytes((short) v) & 0xffff : v;
    }

    public int skipBytes(int n) throws IOException {
        return (int) RandomAccessStorages.skip(delegate, n);
    }

    public boolean isDirect() {
        return true;
    }

    public String toString() {
        return "DRAS(" + delegate + ')';
    }
}
