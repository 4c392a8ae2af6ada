/*
 * Reads records and typed values from a binary stream. Each record opens with a header giving its
 * type, an optional version and, in flagged mode, a 32-bit flags word. readRecordHeader or
 * countRecords must be balanced by exitRecord, with depth counting the open records. The name
 * arguments of the value readers play no part here; the stream's byte order alone decides what
 * comes next.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class BinaryRecordReader implements RecordReader
{
    /**
     * Buffered wrapper around the caller's stream; every value reader first checks it for null.
     */
    RecordInputStream input = null;

    /**
     * Default record version, used for any header that does not carry its own version.
     */
    int version = 0;

    /**
     * When true, every record header ends with a 32-bit flags word, so it must match how the
     * stream was written.
     */
    boolean flagged = false;

    /**
     * Number of records or record lists entered and not yet exited; exitRecord refuses to run at
     * zero.
     */
    int depth = 0;

    public BinaryRecordReader(InputStream in, int i)
    {
        version = i;
        BufferedInputStream bufferedinputstream = new BufferedInputStream(in);
        input = new RecordInputStream(bufferedinputstream);
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setFlagged(boolean isflagged)
    {
        flagged = isflagged;
    }

    public int getVersion()
    {
        return version;
    }

    public void close() throws ReaderException
    {
        try
        {
            if(input != null)
                input.close();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * On a type mismatch the record has already been entered, so it is exited first to keep depth
     * and the stream balanced before the error is thrown.
     */
    public RecordHeader expectRecord(RecordType recordclass) throws ReaderException
    {
        RecordHeader recordheader = new RecordHeader();
        if(!readRecordHeader(recordheader).equals(recordclass))
        {
            exitRecord();
            throw new ReaderException(CommonResources.getFactory(), "UnexpectedRecordFound");
        }
        return recordheader;
    }

    public RecordType readRecordHeader(RecordHeader recordheader) throws ReaderException
    {
        try
        {
            if(!input.startRecord())
                throw new ReaderException(CommonResources.getFactory(), "StartOfRecordNotFound");
            // Both header bytes are always read, even when the type then comes from a following
            // short and the second byte is ignored.
            int k = input.readUnsignedByte();
            int l = input.readUnsignedByte();
            // Bit 0x20: a version follows; bit 0x04: the type follows as a full short,
            // otherwise it is made of the low two bits of the first byte and the second byte
            boolean longsizeformat = (k & 0x20) != 0;
            boolean extendedvalue = (k & 4) != 0;
            int recordtype = 0;
            int iRecordVersion = 0;
            // Example of the short form: k = 0x01 and l = 0x2C give type (1 << 8) + 44 = 300, so
            // the short form covers types 0 to 1023.
            if(extendedvalue)
                recordtype = input.readUnsignedShort();
            else
                recordtype = ((k & 3) << 8) + l;
            // Without its own version, the record inherits the version given to the constructor.
            iRecordVersion = getVersion();
            if(longsizeformat)
                iRecordVersion = input.readUnsignedShort();
            depth++;
            int i2 = 0;
            if(flagged)
                i2 = readInt(null);
            // A null header is allowed: the version and flags are still consumed from the stream
            // but then discarded.
            if(recordheader != null)
            {
                recordheader.version = iRecordVersion;
                recordheader.flags = i2;
            }
            RecordType recordclass = new RecordType(recordtype);
            return recordclass;
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * Depth is lowered only after endRecord succeeds, so a failed endRecord leaves the record
     * counted as open.
     */
    public void exitRecord() throws ReaderException
    {
        if(depth == 0)
        {
            Assert.assertTrue(false);
            throw new ReaderException(CommonResources.getFactory(), "NoCurrentRecord");
        }
        try
        {
            input.endRecord();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
        depth--;
    }

    /**
     * The list begins with a 32-bit count of entries; the type argument is not checked. Like a
     * record, the list raises depth and needs a matching exitRecord.
     */
    public int countRecords(RecordType recordclass) throws ReaderException
    {
        try
        {
            if(!input.startRecordList())
                throw new ReaderException(CommonResources.getFactory(), "StartOfRecordNotFound");
            int i = readInt(null);
            depth++;
            return i;
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * Behaves exactly like exitRecord, so it needs an open record and fails at depth zero.
     */
    public void skipRecord() throws ReaderException
    {
        exitRecord();
    }

    public String readNullableString(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // A leading byte with its high bit set, such as 0x80, stands for null; otherwise the
            // string follows in the stream's UTF form.
            int i = input.readUnsignedByte();
            if((i & 0x80) != 0)
                return null;
            String s1 = input.readUTF();
            return s1;
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * Returns the byte sign-extended, in the range -128 to 127; readUByte returns 0 to 255.
     */
    public int readByte(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readByte();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public int readUByte(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readUnsignedByte();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * Signed 16-bit value, in the range -32768 to 32767; readUShort returns 0 to 65535.
     */
    public int readShort(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readShort();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public int readUShort(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readUnsignedShort();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public int readInt(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readInt();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public long readLong(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readLong();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public double readDouble(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readDouble();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * Stored as an unsigned short meant to be 0 or 1; any nonzero value returns true.
     */
    public boolean readBoolean(String s) throws ReaderException
    {
        int i = readUShort(null);
        Assert.assertTrue(i == 0 || i == 1);
        return i != 0;
    }

    public byte[] readBytes(String s) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // A 32-bit length precedes the bytes; zero gives an empty array, and a stream that
            // ends early fails in readByte as a ReaderException.
            int i = input.readInt();
            if(i < 0)
                throw new ReaderException(CommonResources.getFactory(), "InvalidFileFormat");
            // The buffer grows with the bytes actually present in the stream
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(i, 8192));
            for(int j = 0; j < i; j++)
                bytes.write(input.readByte());

            return bytes.toByteArray();
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * The map is not used here: the binary form stores the number itself as a compact int.
     */
    public int readMappedInt(String text, Map map) throws ReaderException
    {
        return readCompactInt(null);
    }

    /**
     * Fails with UnsupportedOperationException for every call.
     */
    public Value readObject(String text, ObjectMapping mapclass) throws ReaderException
    {
        throw new UnsupportedOperationException();
    }

    public int readCompactInt(String text) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // One byte, or two bytes when the high bit of the first is set
            int i = input.readUnsignedByte();
            // Example: bytes 0x81 0x02 give ((0x01) << 8) + 2 = 258, while a single 0x05 gives 5,
            // so values range from 0 to 32767.
            if((i & 0x80) != 0)
                i = ((i & 0x7f) << 8) + input.readUnsignedByte();
            return i;
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    public int readUIntCompact(String text) throws ReaderException
    {
        if(input == null)
            throw new ReaderException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // One short, or two shorts when the high bit of the first is set
            int value = input.readUnsignedShort();
            // Example: shorts 0x8001 0x0002 give (1 << 16) + 2 = 65538; a single short covers 0 to
            // 32767.
            if((value & 0x8000) != 0)
                value = ((value & 0x7fff) << 16) + input.readUnsignedShort();
            return value;
        }
        catch(IOException ioexception)
        {
            throw new ReaderException(ioexception);
        }
    }

    /**
     * The colour is stored as a 32-bit colour reference and converted by ColourValue.
     */
    public Color readColor(String text) throws ReaderException
    {
        int i = readInt(text);
        return ColourValue.getColorFromColorRef(i);
    }
}
