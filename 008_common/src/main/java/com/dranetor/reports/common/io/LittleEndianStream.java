package com.dranetor.reports.common.io;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;

/**
 *         Little-endian reader and writer on top of a BufferedRandomAccessFile.
 */

public class LittleEndianStream implements DataSource
{
    private BufferedRandomAccessFile target;
    private static final int INITIAL_BUFFER_SIZE = 64;
    /**
     * every member that uses buffer may also adjust
     * the length of the buffer as needed.
     */
    private byte[] buffer = new byte[INITIAL_BUFFER_SIZE];

    public LittleEndianStream(BufferedRandomAccessFile target)
    {
        this.target = target;
    }

    public void flush() throws IOException
    {
        target.close();
    }

    public void readBytes(byte[] bytes) throws IOException
    {
        target.readFully(bytes);
    }

    public void readBytes(byte[] b, int off, int len) throws IOException
    {
        target.readBytes(b, off, len);
    }

    public boolean readBoolean() throws IOException
    {
        // Reads two bytes to match writeBoolean, which writes a short. Any nonzero value counts as
        // true.
        short dByte = readShort();
        return (dByte != 0);
    }

    public byte readByte() throws IOException
    {

        int dByte = target.read();
        return (byte)dByte;
    }

    public int readInt() throws IOException
    {
        // Each byte is masked to 0..255 before shifting so sign extension cannot spill into higher
        // bytes. For example, bytes 01 02 03 04 give 0x04030201.
        int b0 = target.read() & 0xff;
        int b1 = target.read() & 0xff;
        int b2 = target.read() & 0xff;
        int b3 = target.read() & 0xff;
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    public short readShort() throws IOException //The value is read based on little-endian bit convetion
    {
        int s1 = target.read();
        int s2 = target.read() & 0xff;

        // Signed result: bytes FE FF give 0xFFFE, which the final cast turns into -2.
        int result = 0x0000FFFF & (short) (s1 | (s2 << 0x08));
        return (short) (result);
    }


    public int readUnsignedShort() throws IOException // The value is read based on little convetion
    {
        int s1 = target.read() & 0xff;
        int s2 = target.read() & 0xff;

        // Unsigned result in 0..65535: bytes 34 12 give 0x1234 = 4660.
        return s1 | (s2 << 0x08);
    }


    public int readIntOfSize(int noOfBytes) throws IOException
    {
        return target.skip(noOfBytes);
    }

    public void writeLong(long value) throws IOException
    {
        target.seekTo(value);
    }

    public long peekLong() throws IOException
    {
        long ret = 0;
        ret = target.length();
        target.seekTo(ret);
        return ret;
    }

    public long writeZeroLong() throws IOException
    {
        target.seekTo(0);
        return 0;
    }


    public BufferedRandomAccessFile getStream()
    {
        return target;
    }

    public long readRawLong() throws IOException
    {
        return target.getPosition();
    }

    public Value readValue(ValueType vt) throws IOException
    {
        // The length prefix is the unsigned 2-byte count written by writeValue. Only strings (type
        // 11) can outgrow the 64-byte buffer; the other types write at most 8 bytes.
        int len = readUnsignedShort();
        if (vt.getTypeCode() == 11)
        {
            ensureCapacity(len);
        }
        return readValue(vt, target, buffer, 0, len, false);
    }

    /**
     * @exclude For InternalUseOnly
     */
    public void writeShort(int s) throws IOException
    {
        LittleEndian.writeUnsignedShortLE(s, buffer, 0);
        target.writeBytes(buffer, 0, 2);
    }

    /**
     * @exclude For InternalUseOnly
     */
    public void writeUnsignedShort(int value) throws IOException
    {
        LittleEndian.writeShortLE(value, buffer, 0);
        target.writeBytes(buffer, 0, 2);
    }


    /**
     * Writes 0x0001 if b is true and 0x0000 if b is false
     * @exclude For InternalUseOnly
     */
    public void writeBoolean(boolean b) throws IOException
    {
        // Writes two bytes so that readBoolean, which reads a short, stays aligned with the data.
        if (b)
        {
            this.writeShort((short)1);
        }
        else
        {
            this.writeShort((short)0);
        }
    }


    /**
     * Ensures that the buffer is big enough. If not,
     * allocate a bigger one.
     */
    private void ensureCapacity(int len)
    {
        // Only grows, never shrinks. Old contents are not copied, so callers fill the buffer after
        // calling this.
        if (len > buffer.length)
        {
            buffer = new byte[len];
        }
    }

    /**
     * Store value to the current store.
     * Length len depends on the value type and does not include unicode prefixes len.
     * @param vt the type
     * @param value the Value to write
     * @param len is the length of the value
     * @throws IOException
     */
    public void writeValue(ValueType vt, Value value, int len) throws IOException
    {
        // For strings the prefix counts UTF-16 bytes including the 2-byte terminator, and len is
        // ignored. For example, "abc" gives fin = 8.
        if (vt.getTypeCode() == 11)
        {
        	int fin = (((StringValue) value).getLength()+1)*2;
            writeUnsignedShort(fin);
            ensureCapacity( fin );
            ReaderState.encodeUtf16LE(((StringValue) value).getString(), buffer,0);
            if(fin > 1){
			     // encodeUtf16LE fills only the first fin-2 bytes. The buffer can still hold bytes
			     // from an earlier value, so the terminator is set explicitly.
			     buffer[fin -1] = 0;
			     buffer[fin -2] = 0;
 			}
            target.writeBytes(buffer, 0, fin);
		}
        else
        {
            // Non-string values get their 2-byte length prefix before the payload, which
            // readValue(ValueType) relies on.
            writeUnsignedShort(len);
            writeValue(vt, value, target, buffer, 0, len, false);
        }
    }

    /**
     * Reads a value of the given type.
     * The buffer is used to convert the bytes to value
     * @param vt the value type
     * @param r   the reader
     * @param buffer a buffer as large as the value specified
     * @param offset offset in buffer
     */
    public static Value readValue(ValueType vt, BufferedRandomAccessFile r, byte[] buffer,
                           int offset, int len, boolean bScaleAutomatic) throws IOException
    {
        // buffer must hold offset+len bytes. The raw bytes are read first, then Value.readValue
        // decodes them using the reader's statistics.
        switch (vt.getTypeCode())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 15:
            {
                r.readBytes(buffer, offset, len);
            }
            break;
        case 5:
            // With bScaleAutomatic, only the 2-byte short form written by writeValue with
            // scaleInfo is read.
            if (bScaleAutomatic) 
                r.readBytes(buffer, offset, 2); 
            else 
                r.readBytes(buffer, offset, len);
            break;

        case 6:
        case 7:
            // With bScaleAutomatic, only the 4-byte float form written by writeValue with
            // scaleInfo is read.
            if (bScaleAutomatic) 
                r.readBytes(buffer, offset, 4); 
            else 
                r.readBytes(buffer, offset, len);
            break;

        default: // unknown type
            // Unknown type codes throw before any bytes are consumed.
            throw new IndexOutOfBoundsException();
        }


        return Value.readValue(buffer, offset, len, vt, bScaleAutomatic, r.getStatistics());
    }


    /**
     * Store value to the "temp" RAF of the bean values.
     * Length len depends on the value type.
     * @param vt the type of teh value
     * @param value the Value
     * @param target the target RAF
     * @param buffer a buffer that can store len bytes
     * @param offset  offset in buffer
     * @param len length in buffer
     * @throws IOException
     */
    public static void writeValue(ValueType vt, Value value, BufferedRandomAccessFile target,
                                  byte[] buffer, int offset, int len, boolean scaleInfo) throws IOException
    {
        // Each case asserts the length its type needs, encodes into buffer at offset, then copies
        // those bytes to target. Readers must use the same length and scale flag.
        switch (vt.getTypeCode())
        {


        case 0:
            Assert.assertTrue(len == 1);
            LittleEndian.writeByte(((NumericValue) value).getInt(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 1:
            Assert.assertTrue(len == 1);
            LittleEndian.writeUnsignedByte(((NumericValue) value).getInt(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 2:
            Assert.assertTrue(len == 2);
            LittleEndian.writeUnsignedShortLE(((NumericValue) value).getInt(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 3:
            Assert.assertTrue(len == 2);
            LittleEndian.writeShortLE(((NumericValue) value).getInt(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 4:
            Assert.assertTrue(len == 4);
            LittleEndian.writeIntLE(((NumericValue) value).getInt(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 5:

            if (scaleInfo)
            {
                // len is overridden to 2 here, whatever the caller passed.
                len = 2;
                LittleEndian.writeShortLE(((NumericValue) value).getInt(), buffer, offset);
            }
            else
            {
                Assert.assertTrue(len == 4);
                LittleEndian.writeLongLE((long)((NumericValue) value).getInt(), buffer, offset);
            }
            target.writeBytes(buffer, offset, len);
            break;

        case 6:
        case 7:

            if (scaleInfo)
            {
                // The scaled double is narrowed to a 4-byte float, which loses precision.
                len = 4;
                LittleEndian.writeFloatLE((float)((NumericValue) value).getScaledDouble(), buffer, offset);
            }
            else
            {
                Assert.assertTrue(len == 8);
                LittleEndian.writeDoubleLE(((NumericValue) value).getScaledDouble(), buffer, offset);
            }
            target.writeBytes(buffer, offset, len);
            break;

        case 8:
            Assert.assertTrue(len == 2);
            LittleEndian.writeByte(((BooleanValue) value).getBoolean() ? 1 : 0, buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;

        case 9:
            Assert.assertTrue(len == 4 || len == 8);
            LittleEndian.writeIntLE(((DateValue) value).getCRDate(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;
        case 10:
            Assert.assertTrue(len == 4);
            LittleEndian.writeIntLE(((TimeValue) value).getCRTime(), buffer, offset);
            target.writeBytes(buffer, offset, len);
            break;
        case 11:
			// Strings get a 4-byte length prefix and then the terminated UTF-16 text; the len
			// argument is replaced. For example, "hi" gives prefix 6 followed by 6 bytes. buffer
			// must hold offset+realLen bytes.
			int FINAl_LEN = 4; //how many bytes for ints?
            int realLen = (((StringValue) value).getLength()+1)*2;
            LittleEndian.writeLongLE(realLen, buffer, offset);

            target.writeBytes(buffer, offset, FINAl_LEN);
            len= realLen;
			ReaderState.encodeUtf16LE(((StringValue) value).getString(), buffer, offset);
			//null terminate the beast!
			buffer[offset + realLen -2] = 0;
			buffer[offset + realLen -1] = 0;
            target.writeBytes(buffer, offset, len);
            break;

        case 15:
            Assert.assertTrue(len == 8);
            // The date goes in the first 4 bytes and the time in the next 4.
            LittleEndian.writeIntLE(((DateTimeValue) value).getDateValue().getCRDate(), buffer, offset);
            LittleEndian.writeIntLE(((DateTimeValue) value).getTimeValue().getCRTime(), buffer, (offset + 4));
            target.writeBytes(buffer, offset, len);
            break;

        default:
            throw new IndexOutOfBoundsException();
        }

    }

    public ReaderState getStringCodec()
    {
        return target.getStatistics();
    }

    public void writeBytes2(byte[] buffer, int bufOffset, int bytesToWrite) throws IOException
    {
        target.writeBytes(buffer, bufOffset, bytesToWrite);
    }


    public void writeBytes2(byte[] b) throws IOException
    {

        target.write(b);
    }


    /**
     * @exclude For InternalUseOnly
     */
    public void writeInt(int value) throws IOException
    {

        // Uses the shared buffer, which is always at least 64 bytes, so 4 bytes fit.
        LittleEndian.writeIntLE(value, buffer, 0);
        target.writeBytes(buffer, 0, 4);
    }

    /**
     * The value is written as long but should be interpreted as unsigned int
     * @exclude For InternalUseOnly
     */
    public void writeUnsignedInt(int value) throws IOException
    {
        LittleEndian.writeLongLE((long)value, buffer, 0);
        target.writeBytes(buffer, 0, 4);
    }

    

    /**
     * @exclude For InternalUseOnly
     */
    public long readLong() throws IOException
    {

        return target.length();
    }


}
