/*
 * Holds one TSLV record's tag fields and payload, and reads the payload through DataInput methods
 * backed by a DataInputStream over the byte array, counting the bytes consumed in bytesRead.
 * setValue must run before any read; if the payload is to be XOR-decoded, tag must already be set.
 * Until setValue runs, or when it is given null data, every read throws EOFException. The byte
 * counter lets copy reproduce the read position and lets getNRemainingBytes and readRemainingBytes
 * work out what is left. Extra readers handle zero-terminated UTF-8 strings, variable-length
 * integers and colours.
 */
package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.Utilities.HexString;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// The TSLVRecord is like a byte array with some kind of random access
// that allows it to be treated like a DataInputStream (or, strictly speaking,
// like the implementation of the DataInput interface).
//
public class TSLVRecord implements DataInput, CoreRecord {
    public final static int PrimordialSchema = -1;

    public int rawTag;
    public int tag;
    public int schema;
    public int otherFlags;

    private byte[] data;
    private boolean nullableStrings;

    private DataInputStream stream;
    private int bytesRead;

    /**
     * The array passed in is XORed in place with the low byte of tag; tag 300 gives key 44. Any
     * earlier stream is closed, and the position restarts at 0.
     */
    public void setValue(byte[] data, boolean wantsToDecrypt, boolean nullableStrings) {
        this.data = data;

        if (wantsToDecrypt && this.data != null) {
            byte key = (byte)tag;
            int length = this.data.length;
            for (int i = 0; i < length; ++i)
                this.data[i] ^= key;
        }

        this.nullableStrings = nullableStrings;
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException ignore) {
            }
            stream = null;
        }
        if (this.data != null) {
            stream = new DataInputStream(new ByteArrayInputStream(this.data));
        }
        bytesRead = 0;
    }

    /**
     * Reads made through the returned stream bypass bytesRead, so getNRemainingBytes then
     * overstates what is left.
     */
    public InputStream getInputStream() {
        return stream;
    }

    public String toString() {
        return HexString.to4HexDigits(tag);
    }

    // returns a deep copy of this tslv record
    public TSLVRecord copy() {
        TSLVRecord rec = new TSLVRecord();
        rec.rawTag = this.rawTag;
        rec.tag = this.tag;
        rec.schema = this.schema;
        rec.otherFlags = this.otherFlags;
        byte[] tmpDat = null;
        if (this.data != null) {
            tmpDat = this.data.clone();
        }
        rec.setValue(tmpDat, false, this.nullableStrings);
        if (this.bytesRead > 0) {
            try {
                rec.readFully(new byte[this.bytesRead]);
            }
            catch (IOException ignore) {
                // this really shouldn't happen
            }
        }
        return rec;
    }

    public boolean readBoolean() throws IOException {
        if (stream == null) throw new EOFException();
        ++bytesRead;
        return stream.readBoolean();
    }

    public byte readByte() throws IOException {
        if (stream == null) throw new EOFException();
        ++bytesRead;
        return stream.readByte();
    }

    public char readChar() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 2;
        return stream.readChar();
    }

    public double readDouble() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 8;
        return stream.readDouble();
    }

    public float readFloat() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 4;
        return stream.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += b.length;
        stream.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += len;
        stream.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 4;
        return stream.readInt();
    }

    public String readLine() throws IOException {
        throw new IOException("TSLVRecord: 'readLine' not implemented.");
    }

    public long readLong() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 8;
        return stream.readLong();
    }

    public short readShort() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 2;
        return stream.readShort();
    }

    public int readUnsignedByte() throws IOException {
        if (stream == null) throw new EOFException();
        ++bytesRead;
        return stream.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        if (stream == null) throw new EOFException();
        bytesRead += 2;
        return stream.readUnsignedShort();
    }

    public String readUTF() throws IOException {
        throw new IOException("TSLVRecord: 'readUTF' not implemented.");
    }

    /**
     * Counts only the bytes actually skipped, which can be fewer than n near the end of the data.
     */
    public int skipBytes(int n) throws IOException {
        if (stream == null) throw new EOFException();
        int skipped = stream.skipBytes(n);
        bytesRead += skipped;
        return skipped;
    }

    /**
     * With nullableStrings, a 4-byte int is read first: zero means null, and any other value is
     * discarded before the string. Bytes are gathered up to a zero byte and decoded with
     * EncoderDecoder.utf8Decode. Running out of data before the zero byte throws EOFException.
     */
    public String readUTF8String() throws IOException {
        if (nullableStrings && (readInt() == 0)) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            int c = readUnsignedByte();
            if (c == 0) break;
            baos.write((char)c);
        }
        return EncoderDecoder.utf8Decode(baos.toByteArray());
    }

    /**
     * If the first short has its top bit clear, it is the whole value: 0x1234 gives 4660 in two
     * bytes. If the bit is set, its low 15 bits become the high half and a second short follows,
     * so 0x8001 then 0x0002 gives 65538.
     */
    public int readCompressedInt() throws IOException {
        int value = readUnsignedShort();
        if ((value & 0x8000) != 0) {
            value = ((value & 0x7fff) << 16) + readUnsignedShort();
        }
        return value;
    }

    /**
     * Uses the same scheme one size down. A single byte holds 0 to 127, and 0x81 then 0x05 gives
     * 261.
     */
    public int readCompressedShort() throws IOException {
        int value = readUnsignedByte();
        if ((value & 0x80) != 0) {
            value = ((value & 0x7f) << 8) + readUnsignedByte();
        }
        return value;
    }

    /**
     * All four bytes are consumed, in flag, blue, green, red order, and a non-zero flag returns
     * null.
     */
    public Color readColour() throws IOException {
        int cFlag = readUnsignedByte();
        int cBlue = readUnsignedByte();
        int cGreen = readUnsignedByte();
        int cRed = readUnsignedByte();
        if (cFlag == 0)
            return new Color(cRed, cGreen, cBlue);
        return null;
    }

    public int getNRemainingBytes() {
        if (data == null) return 0;
        return data.length - bytesRead;
    }

    /**
     * Returns null when there is no data. Otherwise it reads everything past bytesRead, which may
     * be an empty array.
     */
    public byte[] readRemainingBytes() throws IOException {
        if (data == null) return null;
        int nBytes = data.length - bytesRead;
        if (nBytes < 0) return null;
        byte[] remainingBytes = new byte[nBytes];
        readFully(remainingBytes);
        return remainingBytes;
    }
}
