/*
 * Reads records and fields from a stream wrapped in a buffered, escaping data input.
 * readRecordType, or readRecord which also checks the type, decodes a header at a scope start and
 * raises openRecordCount; findRecordId opens a collection the same way. endRecord and skipRecord
 * skip to the scope end and lower the count, so opens and ends must balance. Field readers each
 * decode one value in stream order, and flags and ids use a high-bit marker to take a wider form.
 * The version given to the constructor is both the record depth and the size reported for headers
 * without a length.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TsvInputRecordArchive
    implements IInputRecordArchive
{

    /**
     * Every reader goes through the EscapingDataInputStream built here over a BufferedInputStream
     * around the given stream.
     */
    public TsvInputRecordArchive(InputStream inp, int version1)
    {
        input = null;
        version = 0;
        recordNumbersEnabled = false;
        openRecordCount = 0;
        version = version1;
        BufferedInputStream bufIS = new BufferedInputStream(inp);
        input = new EscapingDataInputStream(bufIS);
    }

    public boolean isRecordNumbersEnabled()
    {
        return recordNumbersEnabled;
    }

    public void setRecordNumbersEnabled(boolean enabled)
    {
        recordNumbersEnabled = enabled;
    }

    @Override
    public int getRecordDepth()
    {
        return version;
    }

    /**
     * An IOException from close is rethrown as ArchiveException; openRecordCount is not reset.
     */
    @Override
    public void reset()
        throws ArchiveException
    {
        try
        {
            if(input != null)
                input.close();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * On a type mismatch the record just opened is ended before UnexpectedRecordFound is thrown,
     * so the open count stays balanced and the input has moved past that record.
     */
    @Override
    public RecordInfo readRecord(RecordType type)
        throws ArchiveException
    {
        RecordInfo recordInfo = new RecordInfo();
        RecordType readType = readRecordType(recordInfo);
        if(readType.equals(type))
            return recordInfo;
        endRecord();
        throw new ArchiveException(CommonResources.getFactory(), "UnexpectedRecordFound");
    }

    @Override
    public RecordType readRecordType(RecordInfo info)
        throws ArchiveException
    {
        try
        {
            // The input must be at a scope start; otherwise StartOfRecordNotFound is thrown and
            // nothing is read.
            if(!input.isScopeStart())
                throw new ArchiveException(CommonResources.getFactory(), "StartOfRecordNotFound");
            int flags = input.readUnsignedByte();
            int typeByte2 = input.readUnsignedByte();
            // Bit 0x20 marks a two-byte length after the type bytes; bit 4 marks the long form
            // with a separate two-byte type.
            boolean lengthInHeader = (flags & 0x20) != 0;
            boolean longFormat = (flags & 4) != 0;
            int checksum = 0;
            int typeNumber;
            // In short form the type is the first byte's low two bits above the second byte: 0x91
            // then 0x05 gives (1 << 8) + 5 = 261.
            if(longFormat)
                typeNumber = input.readUnsignedShort();
            else
                typeNumber = ((flags & 3) << 8) + typeByte2;
            // Without bit 0x20 the size reported is the version from getRecordDepth.
            int length = getRecordDepth();
            if(lengthInHeader)
                length = input.readUnsignedShort();
            // Counted before the optional sequence number is read, so a failure there still leaves
            // a record for endRecord to close.
            openRecordCount++;
            int seqNum = 0;
            if(recordNumbersEnabled)
                seqNum = readLengthField(null);
            // info may be null, in which case the size and number are read and dropped; typeId
            // receives the sequence number, 0 when record numbers are off.
            if(info != null)
            {
                info.size = length;
                info.typeId = seqNum;
            }
            return new RecordType(typeNumber);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void endRecord()
        throws ArchiveException
    {
        // endRecord beyond the records opened by readRecordType or findRecordId fails the
        // assertion and throws NoCurrentRecord.
        if(openRecordCount == 0)
        {
            CrystalAssert.assertTrue(false);
            throw new ArchiveException(CommonResources.getFactory(), "NoCurrentRecord");
        }
        try
        {
            // The count drops only after the skip succeeds.
            input.skipToScopeEnd();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
        openRecordCount--;
    }

    /**
     * Requires a collection start, reads the id through readLengthField and counts the collection
     * as open, so it also needs an endRecord.
     */
    @Override
    public int findRecordId(RecordType recordType)
        throws ArchiveException
    {
        try
        {
            if(!input.isCollectionStart())
                throw new ArchiveException(CommonResources.getFactory(), "StartOfRecordNotFound");
            int fieldId = readLengthField(null);
            openRecordCount++;
            return fieldId;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Skipping is the same as ending: the rest of the scope is passed over.
     */
    @Override
    public void skipRecord()
        throws ArchiveException
    {
        endRecord();
    }

    @Override
    public String readStringField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // A first byte with bit 0x80 set stands for a null string; otherwise readUTF reads the
            // text.
            int flags = input.readUnsignedByte();
            if((flags & 0x80) != 0)
                return null;
            else
                return input.readUTF();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readCountField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readByte();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readShortField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readShort();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Returns input.readUnsignedByte(), so the result lies in 0 to 255.
     */
    @Override
    public int readIntField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readUnsignedByte();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Returns input.readUnsignedShort(), so the result lies in 0 to 65535; readBooleanField builds
     * on it.
     */
    @Override
    public int readByteField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readUnsignedShort();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readLengthField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readInt();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public long readLongField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readLong();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public double readDoubleField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            return input.readDouble();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public boolean readBooleanField(String name)
        throws ArchiveException
    {
        int value = readByteField(null);
        // A value other than 0 or 1 trips the assertion; any nonzero value reads as true.
        CrystalAssert.assertTrue(value == 0 || value == 1);
        return value != 0;
    }

    @Override
    public byte[] readBytesField(String name)
        throws ArchiveException
    {
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // A negative length is rejected as an IOException, which surfaces as ArchiveException.
            int len = input.readInt();
            if(len < 0)
                throw new IOException("Invalid byte array length: " + len);
            // Initial capacity is capped at 8192 so a large declared length allocates nothing up
            // front; the array grows as bytes arrive.
            ByteArrayOutputStream b = new ByteArrayOutputStream(Math.min(len, 8192));
            // Bytes are read one at a time, so a length beyond the remaining input fails on the
            // read that runs out.
            for(int idx = 0; idx < len; idx++)
                b.write(input.readByte());

            return b.toByteArray();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readMappedField(String name, Map m)
        throws ArchiveException
    {
        return readFlagsField(null);
    }

    /**
     * Always throws UnsupportedOperationException; this archive decodes no typed values.
     */
    @Override
    public CrystalValue readValueField(String name, IGetObjectForId idGenerator)
        throws ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * One byte for values up to 127; when its high bit is set, its low seven bits become the high
     * byte of a 15-bit value: 0x81 then 0x2C gives (0x01 << 8) + 0x2C = 300.
     */
    @Override
    public int readFlagsField(String name)
        throws ArchiveException
    {
        int result = 0;
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            result = input.readUnsignedByte();
            if((result & 0x80) != 0)
                result = ((result & 0x7f) << 8) + input.readUnsignedByte();
            return result;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Two bytes, or four when bit 15 is set: 0x8001 then 0x0000 gives ((0x8001 & 0x7fff) << 16) +
     * 0 = 65536.
     */
    @Override
    public int readIdField(String name)
        throws ArchiveException
    {
        int result = 0;
        if(input == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            result = input.readUnsignedShort();
            if((result & 0x8000) != 0)
                result = ((result & 0x7fff) << 16) + input.readUnsignedShort();
            return result;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Reads the colour reference through readLengthField and converts it with ColourValue.
     */
    @Override
    public Color readColorField(String name)
        throws ArchiveException
    {
        int value = readLengthField(name);
        return ColourValue.getColorFromColorRef(value);
    }

    EscapingDataInputStream input;
    /**
     * Returned by getRecordDepth and reported as the size of any record whose header carries no
     * length.
     */
    int version;
    boolean recordNumbersEnabled;
    /**
     * Records and collections opened and not yet ended; endRecord will not take it below zero.
     */
    int openRecordCount;
}
