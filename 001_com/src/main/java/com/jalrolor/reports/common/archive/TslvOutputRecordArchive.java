/*
 * Writes archive records to a seekable output as flagged, type-tagged blocks whose byte length is
 * filled in after the body is written. writeRecordHeader emits the flag and type bytes, an
 * optional id and a zeroed length placeholder, then pushes a TslvRecord holding the stream
 * position just past that placeholder. endRecord pops the innermost record, measures the bytes
 * written since, seeks back to fill the placeholder and returns to the end. Every writeRecord or
 * writeRecordInfo therefore needs one matching endRecord, innermost first. Between them the field
 * writers append primitives, zero-terminated length-prefixed strings, variable-width flags and
 * ids, and type-coded object values; the nested, checksum, trailer, long-id and compact settings
 * are read at write time.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.SeekableDataOutput;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.DateValue;

import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class TslvOutputRecordArchive extends OutputRecordArchive implements ITslvOutputRecordArchive
{

    /**
     * When nested, writeRecordHeader writes the id into every header, even when the id equals the
     * record depth.
     */
    public void setNested(boolean nested)
    {
        this.nested = nested;
    }

    public boolean isNested()
    {
        return nested;
    }

    public boolean isExtendedHeader()
    {
        return true;
    }

    /**
     * Turns on header flag 0x08 and the running XOR of type bytes kept in checksum.
     */
    public void setChecksumEnabled(boolean enabled)
    {
        checksumEnabled = enabled;
    }

    public boolean isChecksumEnabled()
    {
        return checksumEnabled;
    }

    /**
     * When enabled, writeRecordHeader writes its checksumByte argument as a trailer after each
     * header's recorded offset.
     */
    public boolean isTrailerEnabled()
    {
        return trailerEnabled;
    }

    public void setTrailerEnabled(boolean enabled)
    {
        trailerEnabled = enabled;
    }

    /**
     * Chooses writeLength's encoding: fixed width through writeByteField when true, the
     * variable-width flags encoding otherwise.
     */
    public boolean isUseLongIds()
    {
        return useLongIds;
    }

    public void setUseLongIds(boolean enabled)
    {
        useLongIds = enabled;
    }

    public boolean isCompactRecords()
    {
        return compactRecords;
    }

    public void setCompactRecords(boolean enabled)
    {
        compactRecords = enabled;
    }

    /**
     * Returns the innermost open record without removing it. With no open record it fails the
     * assertion and throws NoCurrentRecord, which is what endRecord hits when called more often
     * than records were opened.
     */
    protected TslvRecord getCurrentRecord()
        throws ArchiveException
    {
        if(recordStack.empty())
        {
            CrystalAssert.assertTrue(false);
            throw new ArchiveException(CommonResources.getFactory(), "NoCurrentRecord");
        } else
        {
            CrystalAssert.assertTrue(recordStack.peek() instanceof TslvRecord);
            return (TslvRecord)recordStack.peek();
        }
    }

    /**
     * Leaves output null, so every field writer throws InvalidOutputStream until a subclass
     * assigns output.
     */
    protected TslvOutputRecordArchive()
    {
        version = 0;
        output = null;
        nested = false;
        checksumEnabled = false;
        trailerEnabled = false;
        checksum = 0;
        useLongIds = false;
        compactRecords = true;
        buffer = new byte[2048];
    }

    /**
     * The archive version doubles as the record depth; writeRecordHeader compares ids against it
     * to decide whether an id must be written.
     */
    @Override
    public int getRecordDepth()
    {
        return version;
    }

    /**
     * Starts from the same defaults as the no-argument constructor (compact records on, all other
     * options off), then stores the given output and version.
     */
    public TslvOutputRecordArchive(SeekableDataOutput out, int version1)
    {
        version = 0;
        output = null;
        nested = false;
        checksumEnabled = false;
        trailerEnabled = false;
        checksum = 0;
        useLongIds = false;
        compactRecords = true;
        buffer = new byte[2048];
        output = out;
        version = version1;
    }

    /**
     * Clears the base state first, then closes the output if one is set; an IOException from close
     * is rethrown as ArchiveException.
     */
    @Override
    public void reset()
        throws ArchiveException
    {
        super.reset();
        try
        {
            if(output != null)
                output.close();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeRecord(RecordType type, int id, int length, int checksum)
        throws ArchiveException
    {
        // A null type is rejected before its typeId is read; a zero typeId is checked only by the
        // assertion.
        if(type == null)
            throw new NullPointerException();
        CrystalAssert.assertTrue(type.typeId != 0);
        writeRecordHeader(type.typeId, id, length, checksum);
    }

    /**
     * Same header as writeRecord, but from a raw type number and with a zero trailer byte.
     */
    @Override
    public void writeRecordInfo(int type, int id, int length)
        throws ArchiveException
    {
        writeRecordHeader(type, id, length, 0);
    }

    /**
     * Layout: in short form, a byte holding the type's high bits together with the flags, then the
     * low type byte; in long form a flags byte and a zero byte come first. Then the id when
     * needed, the length placeholder, and, after the recorded offset, an optional trailer.
     */
    protected void writeRecordHeader(int type, int id, int length, int checksumByte)
        throws ArchiveException
    {
        boolean longFormat = false;
        // length is the placeholder width and must be 0, 1, 2 or 4; 3, negative values and values
        // above 4 throw IllegalArgumentException.
        if(length < 0 || length > 4 || length == 3)
            throw new IllegalArgumentException();
        // With compactRecords off, widths 1 and 2 are widened to 4, so every sized record gets the
        // widest placeholder.
        if((length == 1 || length == 2) && !compactRecords)
            length = 4;
        // Types up to 1023 have a high byte of at most 3, which fits the two low bits that the
        // short form leaves for the type; larger types use the long form.
        if(type > 1023)
            longFormat = true;
        int typeByte2 = type >> 8 & 0xff;
        int typeByte1 = type & 0xff;
        int flags = 0;
        int width = 0;
        // The top two flag bits encode the placeholder width: 0xc0 for four, 0x80 for two, 0x40
        // for one, none for zero.
        if(length == 4)
            flags |= 0xc0;
        else
        if(length == 2)
            flags |= 0x80;
        else
        if(length == 1)
            flags |= 0x40;
        // With depth 3 and not nested, id 3 is left out of the header, while id 5 is written and
        // sets flag 0x20.
        boolean typeIdInHeader = id != getRecordDepth() || isNested();
        if(typeIdInHeader)
            flags |= 0x20;
        // In this class isExtendedHeader always returns true, so flag 0x10 is set on every header
        // written here.
        if(isExtendedHeader())
            flags |= 0x10;
        if(isChecksumEnabled())
            flags |= 8;
        // Example: type 0x105, width 2, compact, id left out, no checksum gives typeByte2 = 0x01 |
        // 0x80 | 0x10 = 0x91 and typeByte1 = 0x05. In long form, type 2000 (0x7D0) writes the
        // flags byte, 0, then 0x07 and 0xD0.
        if(longFormat)
            flags |= 4;
        else
            typeByte2 |= flags;
        if(longFormat)
        {
            writeShortField(null, flags);
            writeShortField(null, 0);
        }
        writeShortField(null, typeByte2);
        writeShortField(null, typeByte1);
        if(typeIdInHeader)
            writeIntField(null, id);
        // reserve space for the record length; endRecord fills it in
        switch(length)
        {
        case 1:
            writeShortField(null, 0);
            break;

        case 2:
            writeIntField(null, 0);
            break;

        case 4:
            writeByteField(null, 0);
            break;

        // Width 0 reserves nothing, and endRecord then expects no body bytes other than an
        // optional trailer.
        case 0:
        default:
            break;
        }
        // Only the low byte of the type enters the XOR. endRecord XORs the same byte again, so a
        // closed record leaves checksum as it was before its header.
        if(isChecksumEnabled())
            checksum ^= (byte)type;
        // The offset is taken after the placeholder, so endRecord's length counts only what
        // follows it, and the placeholder sits exactly lengthSize bytes before offset.
        long offset = 0L;
        try
        {
            offset = output.getFilePointer();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
        TslvRecord record = obtainTslvRecord(id);
        record.offset = offset;
        record.lengthSize = length;
        // Stores the same sign-extended low type byte that was XORed into checksum, so endRecord
        // can cancel it.
        record.checksumByte = isChecksumEnabled() ? (int)(byte)type : 0;
        pushRecord(record);
        // The trailer is written after the offset was taken, so it counts toward the record
        // length; for a record with no placeholder endRecord expects exactly 4 bytes here.
        if(trailerEnabled)
            writeByteField(null, checksumByte);
    }

    /**
     * Closes the innermost record opened by writeRecordHeader and writes its body length into the
     * placeholder.
     */
    @Override
    public void endRecord()
        throws ArchiveException
    {
        try
        {
            long startFilePos = 0L;
            int length = 0;
            long currentPos = 0L;
            int lengthSize = 0;
            TslvRecord recordBlock = getCurrentRecord();
            startFilePos = recordBlock.offset;
            lengthSize = recordBlock.lengthSize;
            checksum ^= recordBlock.checksumByte;
            currentPos = output.getFilePointer();
            // The distance is checked against Integer.MAX_VALUE before the narrowing cast, since
            // the placeholder receives an int.
            CrystalAssert.assertTrue(currentPos - startFilePos < 2147483647L);
            // Example: a record opened with width 2 at offset 100 that ends at 400 has length 300;
            // the code seeks to 98, writes 300 over the placeholder and seeks back to 400.
            length = (int)(currentPos - startFilePos);
            if(lengthSize == 0)
            {
                if(trailerEnabled)
                    CrystalAssert.assertTrue(length == 4);
                else
                    CrystalAssert.assertTrue(length == 0);
            } else
            {
                // Seeks back over the placeholder; each case rewrites it through the same writer
                // that reserved it, so the width matches and no body byte is touched.
                output.seek(startFilePos - (long)lengthSize);
                switch(lengthSize)
                {
                case 4:
                    writeByteField(null, length);
                    break;

                case 2:
                    // The bounds keep the length within the placeholder: below 65535 for two bytes
                    // and below 255 for one.
                    CrystalAssert.assertTrue(length < 65535);
                    writeIntField(null, length);
                    break;

                case 1:
                    CrystalAssert.assertTrue(length < 255);
                    writeShortField(null, length);
                    break;

                case 3:
                default:
                    CrystalAssert.assertTrue(false);
                    break;
                }
                // Returning to currentPos makes later writes append after the body rather than
                // continue from the placeholder.
                output.seek(currentPos);
            }
            // The record is popped only after its length is written; an IOException leaves it on
            // the stack.
            popRecord();
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    /**
     * Writes only version1, through writeByteField; the type and flags arguments are not written.
     */
    @Override
    public void writeRecordHeader(RecordType type, int version1, int flags)
        throws ArchiveException
    {
        writeByteField(null, version1);
    }

    /**
     * Does nothing on the output side.
     */
    @Override
    public void skipRecord()
        throws ArchiveException
    {
    }

    @Override
    public void writeStringField(String name, String value)
        throws ArchiveException
    {
        writeString(value);
    }

    /**
     * Null writes a zero int, empty writes the fixed EMPTY_STRING_BYTES, and any other string
     * writes its encoded length plus one, the bytes and a zero terminator.
     */
    @Override
    public void writeString(String value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            if(value == null)
            {
                output.writeInt(0);
                return;
            }
            if(value.length() == 0)
            {
                output.write(EMPTY_STRING_BYTES);
                return;
            }
            int strLen = value.length();
            byte bytebuf[] = buffer;
            // encodeUtf8 emits at most three bytes per char, so strLen * 3 bounds its output; the
            // 2048-byte buffer serves strings up to 682 chars, and a 683-char string (2049 bytes)
            // gets a temporary array.
            if(buffer.length < strLen * 3)
                bytebuf = new byte[strLen * 3];
            int actualUTFLen = encodeUtf8(value, bytebuf, 0);
            // The prefix counts the trailing zero: "héllo" encodes to 6 bytes (é takes two), so 7
            // is written, then the 6 bytes, then 0.
            output.writeInt(actualUTFLen + 1);
            output.write(bytebuf, 0, actualUTFLen);
            output.writeByte(0);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeCountField(String name, int value)
        throws ArchiveException
    {
        writeShort(value);
    }

    /**
     * Passes the value to output.writeByte; writeCountField and the Byte branch of writeObject
     * come through here.
     */
    @Override
    public void writeShort(int value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeByte(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeShortField(String name, int value)
        throws ArchiveException
    {
        writeByte(value);
    }

    /**
     * Also goes to output.writeByte, so writeShort and writeByte produce the same bytes;
     * writeShortField and the header bytes use this one.
     */
    @Override
    public void writeByte(int value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeByte(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeLengthField(String name, int value)
        throws ArchiveException
    {
        writeCount(value);
    }

    /**
     * Passes the value to output.writeShort; writeLengthField and Short object values use it.
     */
    @Override
    public void writeCount(int value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeShort(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeIntField(String name, int value)
        throws ArchiveException
    {
        writeInt(value);
    }

    /**
     * Goes through output.writeShort as well, so writeIntField, writeBoolean and the small branch
     * of writeId share that width.
     */
    @Override
    public void writeInt(int value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeShort(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeByteField(String name, int value)
        throws ArchiveException
    {
        writeTag(value);
    }

    /**
     * The route to output.writeInt, used by writeByteField, byte-array lengths, colours and large
     * ids.
     */
    @Override
    public void writeTag(int value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeInt(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeLongField(String name, long value)
        throws ArchiveException
    {
        writeLong(value);
    }

    @Override
    public void writeLong(long value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeLong(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeDoubleField(String name, double value)
        throws ArchiveException
    {
        writeDouble(value);
    }

    @Override
    public void writeDouble(double value)
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            output.writeDouble(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeBooleanField(String name, boolean value)
        throws ArchiveException
    {
        writeBoolean(value);
    }

    /**
     * Written through writeInt as 1 or 0.
     */
    @Override
    public void writeBoolean(boolean value)
        throws ArchiveException
    {
        writeInt(value ? 1 : 0);
    }

    /**
     * A null array is written as length 0 with no body, the same as an empty array.
     */
    @Override
    public void writeBytesField(String name, byte value[])
        throws ArchiveException
    {
        writeTag(value != null ? value.length : 0);
        writeBytes(value);
    }

    @Override
    public void writeBytes(byte value[])
        throws ArchiveException
    {
        if(output == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidOutputStream");
        try
        {
            if(value != null && value.length > 0)
                output.write(value);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void writeFlagsField(String name, int flags)
        throws ArchiveException
    {
        writeFlags(flags);
    }

    /**
     * Negative values trip the assertion and are written as 0. Values up to 127 take one byte;
     * larger ones go through writeInt with bit 0x8000 as a marker, so 300 becomes 0x812C, which
     * readFlagsField turns back into 300.
     */
    @Override
    public void writeFlags(int value)
        throws ArchiveException
    {
        if(value < 0)
        {
            CrystalAssert.assertTrue(false);
            value = 0;
        }
        if(value > 127)
            writeInt(value | 0x8000);
        else
            writeByte(value);
    }

    @Override
    public void writeIdField(String name, int value)
        throws ArchiveException
    {
        writeId(value);
    }

    /**
     * Same scheme one size up: ids up to 32767 go through writeInt, larger ones through writeTag
     * with bit 31 set, so 65536 becomes 0x80010000.
     */
    @Override
    public void writeId(int value)
        throws ArchiveException
    {
        if(value < 0)
        {
            CrystalAssert.assertTrue(false);
            value = 0;
        }
        if(value > 32767)
            writeTag(value | 0x80000000);
        else
            writeInt(value);
    }

    /**
     * useLongIds selects the fixed-width writeByteField path instead of the variable-width flags
     * encoding.
     */
    @Override
    public void writeLength(int value)
        throws ArchiveException
    {
        if(useLongIds)
            writeByteField(null, value);
        else
            writeFlagsField(null, value);
    }

    /**
     * The name and map are ignored; the value is written with writeLength.
     */
    @Override
    public void writeMappedField(String name, int value, Map m)
        throws ArchiveException
    {
        writeLength(value);
    }

    @Override
    public void writeValueField(String name, Object value, IGetIdForObject idGenerator)
        throws ArchiveException
    {
        writeObject(value, idGenerator);
    }

    /**
     * Each branch writes its type code through writeInt and then the value; null writes code 0
     * with no value after it.
     */
    public void writeObject(Object value, IGetIdForObject idGenerator)
        throws ArchiveException
    {
        if(value == null)
        {
            writeInt(0);
        } else
        {
            if(value instanceof String)
            {
                writeInt(8);
                writeString((String)value);
            } else
            if(value instanceof Short)
            {
                writeInt(2);
                writeCount(((Short)value).shortValue());
            } else
            if(value instanceof Integer)
            {
                writeInt(3);
                writeTag(((Integer)value).intValue());
            } else
            if(value instanceof Byte)
            {
                writeInt(16);
                writeShort(((Byte)value).byteValue());
            } else
            if(value instanceof Character)
            {
                writeInt(18);
                writeInt(((Character)value).charValue());
            } else
            if(value instanceof Long)
            {
                writeInt(20);
                writeLong(((Long)value).longValue());
            } else
            if(value instanceof Double)
            {
                writeInt(5);
                writeDouble(((Double)value).doubleValue());
            } else
            if(value instanceof Float)
            {
                // A Float is widened and written with writeDouble, so it has the same payload
                // width as a Double but its own code.
                writeInt(4);
                writeDouble(((Float)value).floatValue());
            } else
            if(value instanceof Boolean)
            {
                writeInt(11);
                writeBoolean(((Boolean)value).booleanValue());
            } else
            if(value instanceof Date)
            {
                // A Date goes through a Calendar in the default time zone into DateValue's OLE
                // date, written as a double.
                writeInt(7);
                Calendar cal = Calendar.getInstance();
                cal.setTime((Date)value);
                double dblval = DateValue.fromCalendar(cal).getOleDate();
                writeDouble(dblval);
            } else
            if(value instanceof BigDecimal)
            {
                BigDecimal dblval = (BigDecimal)value;
                writeInt(14);
                writeByte(dblval.scale());
                writeByte(dblval.signum() < 0 ? 128 : 0);
                BigInteger lo96 = dblval.unscaledValue();
                if(lo96.signum() < 0)
                    lo96 = lo96.negate();
                if(lo96.bitLength() > 96)
                    CrystalAssert.assertTrue(false);
                CrystalAssert.assertWithMessage(false, "BigDecimal not supported.");
                writeTag(0);
                writeLong(0L);
            } else
            if(value instanceof byte[])
            {
                byte bytes[] = (byte[])value;
                writeInt(8209);
                writeTag(bytes != null ? bytes.length : 0);
                writeBytes(bytes);
            } else
            {
                // Objects matched by no branch above are written by reference: the code, then the
                // id from idGenerator, or 0 when no generator is given.
                int objectId = 0;
                if(idGenerator != null)
                    objectId = idGenerator.getId(value);
                writeInt(13);
                writeTag(objectId);
            }
            return;
        }
    }

    @Override
    public void writeColorField(String name, Color value)
        throws ArchiveException
    {
        writeColor(value);
    }

    /**
     * The colour is converted to ColourValue's colour reference and written through writeTag;
     * readColorField reads it back through readLengthField.
     */
    @Override
    public void writeColor(Color value)
        throws ArchiveException
    {
        int colourCode = ColourValue.getColorRefFromColor(value);
        writeTag(colourCode);
    }

    // Encodes the string as modified UTF-8 (NUL as two bytes) into bytes at offset; returns the byte count.
    public static int encodeUtf8(String value, byte bytes[], int offset)
    {
        // pos advances from offset, and the result is the number of bytes written, not the end
        // position.
        int pos = offset;
        int strLen = value.length();
        for(int idx = 0; idx < strLen; idx++)
        {
            char ch = value.charAt(idx);
            // Only 0x01 to 0x7F take one byte; NUL falls through to the two-byte branch.
            if(ch >= '\001' && ch <= '\177')
            {
                bytes[pos++] = (byte)ch;
            } else
            if(ch > '\u07FF')
            {
                // Chars above 0x7FF take three bytes; surrogate halves are encoded one at a time,
                // so a supplementary character yields six bytes.
                bytes[pos++] = (byte)(0xe0 | ch >> 12 & 0xf);
                bytes[pos++] = (byte)(0x80 | ch >> 6 & 0x3f);
                bytes[pos++] = (byte)(0x80 | ch & 0x3f);
            } else
            {
                // Example: 'é' (0xE9) gives 0xC0 | 0x03 = 0xC3, then 0x80 | 0x29 = 0xA9.
                bytes[pos++] = (byte)(0xc0 | ch >> 6 & 0x1f);
                bytes[pos++] = (byte)(0x80 | ch & 0x3f);
            }
        }

        return pos - offset;
    }

    /**
     * Archive version, returned by getRecordDepth.
     */
    protected int version;
    protected SeekableDataOutput output;
    protected boolean nested;
    protected boolean checksumEnabled;
    protected boolean trailerEnabled;
    /**
     * Running XOR of the low type bytes of open records while checksums are enabled.
     */
    protected byte checksum;
    private boolean useLongIds;
    /**
     * Defaults to true; when false, writeRecordHeader widens 1- and 2-byte placeholders to 4.
     */
    protected boolean compactRecords;
    /**
     * Written unchanged by writeString for an empty string.
     */
    private static final byte EMPTY_STRING_BYTES[] = {
        0, 0, 0, 1, 0
    };
    /**
     * Scratch space reused by writeString; longer strings get a temporary array and leave this one
     * unchanged.
     */
    private byte buffer[];

}
