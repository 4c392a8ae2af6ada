package com.dranetor.reports.common.records;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.encoding.SeekableDataOutput;
import com.dranetor.reports.common.value.DateValue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Binary archive writer that writes tag/length record headers to a
 * seekable stream.
 */

public class BinaryArchiveWriter
    extends AbstractRecordWriter
    implements RecordWriter
{
    /**
     * Typecode used for any non-compound writes
     */

    protected int typeCode = 0;

    /**
     * Stream we're writing to.
     */

    protected SeekableDataOutput stream = null;

    /**
     * If set, the typecode is always written in record headers.
     */

    protected boolean nested = false;

    /**
     * Are record tags folded into the checksum and marked as sorted?
     */

    protected boolean sorted = false;

    /**
     * Is an extra integer written after each record header?
     */

    protected boolean hasExtra = false;

    /**
     * Checksum of the low tag bytes of open records
     */

    protected byte checksum = 0;

    private boolean forward = false;    /*  if set, lengths are written as full four-byte ints */

    /**
     * Construct an ArchiveWriter.
     *
     * @param stream The stream to write to. Must support random access for
     * setting lengths.
     * @param typeCode The version stamp to use for embedded child records.
     */
    public BinaryArchiveWriter(SeekableDataOutput stream, int typeCode)
    {
        // A null stream is accepted, but each later write then throws an InvalidOutputStream
        // error.
        this.stream = stream;
        this.typeCode = typeCode;
    }

    /**
     * Set nested mode.  If this is set the typecode is written in every
     * record header, even when it matches the writer's typecode.
     *
     * @param v TRUE for nested mode on, FALSE for nested mode off.
     */

    public void setNested(boolean v)
    {
        nested = v;
    }

    /**
     * @return nested state
     */

    public boolean isNested()
    {
        return nested;
    }

    /**
     * seek is supported.
     */

    public boolean isSeekable()
    {
        return true;
    }

    /**
     * Turn on an off sorted record support.  If set, record tags are
     * marked as sorted and folded into the checksum.
     *
     * @param v sorted nesting flag.
     */

    public void setSorted(boolean v)
    {
        sorted = v;
    }

    /**
     * @return sorted state
     */

    public boolean isSorted()
    {
        return sorted;
    }

    /**
     * Turn on/off Extra field.  If set, each record header is followed
     * by an extra integer.
     *
     * @param v extra flag.
     */

    public void setHasExtra(boolean v)
    {
        hasExtra = v;
    }

    /**
     * @return Extra bit
     */

    public boolean isHasExtra()
    {
        return hasExtra;
    }

    /**
     * @return TRUE if lengths are written as four-byte ints
     */

    public boolean isForward()
    {
        return forward;
    }

    /**
     * If set, lengths are written as four-byte ints instead of compact values.
     *
     * @param flag TRUE to write lengths as four-byte ints
     */

    public void setForward(boolean flag)
    {
        forward = flag;
    }

    /************************************************************************
     ** ARCHIVE
     ************************************************************************/

    /**
     * @return element on top of stack
     */

    protected RecordPosition currentRecord()
        throws BaseRecordException
    {
        // Reached when endElement runs with no open record, that is, with more ends than starts.
        if (m_records.empty())
        {
            Assertions.check(false);
            throw new BaseRecordException(CommonResources.getFactory(),
                                                        "NoCurrentRecord");
        }

        // writeRecordHeader pushes only RecordPosition entries, so the cast holds for stacks this
        // writer fills.
        Assertions.check(m_records.peek() instanceof RecordPosition);
        return (RecordPosition) m_records.peek();
    }

    /**
     * @return The implementation defined typecode for the archivewriter
     */

    public int getTypeCode()
    {
        return typeCode;
    }

    /**
     * Close the archive writer.
     */
    public void close() throws BaseRecordException
    {
        try
        {
            // A null stream makes close a no-op.
            if (null != stream)
                stream.close();
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /************************************************************************
     ** WRITING ELEMENT HEADERS
     ************************************************************************/

    /**
     * Starts a new nested element.
     *
     * @param type The record type
     * @param typeCode An 2-byte version stamp to associate with the embedded document.
     * @param dataSize Width of the size field: 0, 1, 2 or 4 bytes.
     * @param id An additional identifier written when extra fields are enabled.
     */

    public void startElement(RecordType type,
                                int typeCode, int dataSize, int id)
        throws BaseRecordException
    {
        if (null == type)
            throw new NullPointerException();

        // Callers must pass a type with a nonzero id.
        Assertions.check(type.id != 0);
        writeRecordHeader(type.id, typeCode, dataSize, id);
    }

    /**
     * Writes a record header without an extra value.
     */
    public void writeRgb(int tagId, int typeCode, int varSize)
    throws
        BaseRecordException
    {
        // Same header as startElement, but the extra integer, if enabled, is written as 0.
        writeRecordHeader(tagId, typeCode, varSize, 0);
    }

    /**
     * Writes a new record header.  The element typecode is omitted if it
     * matches the writer's typecode and nested mode is off.
     *
     * If extra is set that is also written.    The size field is written
     * as zero and fixed up when the element is closed.
     *
     * Note that the header is like this:
     *
     * [TagLead TagFlags] tagHigh tagLow [typeCode] [VarSize] [Extra]
     *
     * @param tagId The type of the element
     * @param typeCode The typecode to use for elements written in the element.
     * @param varSize Width of the size field: 0, 1, 2 or 4 bytes.
     * @param extra An integer written after the header if hasExtra is set.
     */

    protected void writeRecordHeader(int tagId,
                                        int typeCode, int varSize, int extra)
        throws BaseRecordException
    {
        if // only size fields of 0, 1, 2 or 4 bytes are valid
            ( varSize < 0 || varSize > 4 || varSize == 3 )
        {
            throw new IllegalArgumentException();
        }

        boolean writeSubCode = false;
        boolean portable = false;
        int tagFlags = 0;
        int tagLow;
        int tagHigh;

        // Ids up to 1023 fit in ten bits, which leaves the top six bits of tagHigh free for flags.
        // Larger ids need the separate lead and flag bytes. Only the low 16 bits of tagId are
        // written.
        portable = (tagId > 1023);

        tagHigh = 0xff & (tagId >> 8);
        tagLow = 0xff & tagId;
        int tagLead = 0;

        // The size-field width is coded in the top two lead bits: 0xc0 for 4, 0x80 for 2, 0x40 for
        // 1, and none for 0.
        if (varSize == 4)
        {
            tagLead |= 0xc0;
        }
        else if (varSize == 2)
        {
            tagLead |= 0x80;
        }
        else if (varSize == 1)
        {
            tagLead |= 0x40;
        }

        // The typecode is written only when it differs from the writer's own or nested mode forces
        // it. Bit 0x20 marks that it is present.
        writeSubCode = (typeCode != getTypeCode() || isNested());

        if (writeSubCode)
        {
            tagLead |= 0x20;
        }

        // isSeekable always returns true here, so bit 0x10 is set in every header this class
        // writes.
        if (isSeekable())
        {
            tagLead |= 0x10;
        }

        if (isSorted())
        {
            tagLead |= 0x08;
        }

        if (portable)
        {
            tagLead |= 0x04;
        }
        else
        {
          // Example: tagId 0x123 with a 2-byte size and no other flags gives lead 0x90, so the
          // bytes are 0x91 0x23 followed by a zero short.
          tagHigh |= tagLead;    // if one-byte code put flags in the bits
        }

        if (portable)  // with TagLead written
        {
          // Portable form, for example tagId 2000 with a 2-byte size: 0x94 0x00 0x07 0xD0.
          writeByteValue(null, tagLead); // write TagLead byte
          writeByteValue(null, tagFlags);   // write TagFlags byte
        }
        // writeByteValue ends in a single-byte write, so each tag part takes one byte.
        writeByteValue(null, tagHigh);  // write TagMarker byte
        writeByteValue(null, tagLow);   // write TagLow byte

        if (writeSubCode)
          writeShortValue(null, typeCode);   // write typecode field

        // The size is a zero placeholder that endElement seeks back to and overwrites. Its width
        // must match record.width below.
        switch (varSize)
        {
        case 4 :                         // write initial varsize record
          writeInt(null, 0);
          break;

        case 2 :                         // write new short region size
          writeShortValue(null, 0);      // initially zero
          break;

        case 1 :
          writeByteValue(null, 0);
          break;
        }

        // Sorted mode XORs the low tag byte into the checksum and endElement XORs it out again, so
        // the checksum covers only open records.
        if (isSorted())
        {
          checksum ^= (byte) tagId;
        }

        long offset = 0L;

        try
        {
          // Taken after the size field and before the extra integer, so the extra integer counts
          // toward the record length.
          offset = stream.getFilePointer();
        }
        catch (IOException ioe)
        {
          throw new BaseRecordException(ioe);
        }

        RecordPosition record
                      = new RecordPosition(typeCode);

        record.offset = offset;
        record.width = varSize;
        // Stored as 0 when unsorted, so the XOR in endElement leaves the checksum unchanged.
        record.lowByte = isSorted() ? (byte) tagId : 0;

        pushRecord(record);

        if (hasExtra)
        {
          writeInt(null, extra); // write extra integer
        }
    }

    /**
     * Ends the current record and writes its size back into the header.
     */

    public void endElement() throws BaseRecordException
    {
        try
        {
            long offset = 0L;
            long extraOffset = 0L;
            int metaPad = 0;
            int width = 0;

            RecordPosition record = currentRecord();
            offset = record.offset;
            width = record.width;

            // Removes this record's contribution to the checksum from header time.
            checksum ^= record.lowByte;
            long now = stream.getFilePointer();

            // The record length must fit in a signed 32-bit int.
            Assertions.check(now - offset < 2147483647L);

            int count = (int) (now - offset);

            // A record without a size field has nothing to patch and is expected to be empty.
            if (width == 0)
            {
                Assertions.check(count == 0);
                popRecord();
                return;
            }

            // re-open and write the record size further back ...

            stream.seek(offset - width);

            // offset was taken right after the size field, so offset - width is where the field
            // starts.
            switch (width)
            {
            case 1 :
                // A one-byte field is limited to counts below 255.
                Assertions.check(count < 255);
                writeByteValue(null, count);
                break;

            case 2 :
                // Written as an unsigned two-byte value, below 65535.
                Assertions.check(count < 65535);
                writeShortValue(null, count);
                break;

            case 4 :
                writeInt(null, count);
                break;

            default:
                Assertions.check(false);
            }

            // Return to the end so later writes append after the record instead of overwriting its
            // body.
            stream.seek(now);

            // Popped only after the size is patched. An IOException above leaves the record on the
            // stack.
            popRecord();
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Starts a data block or element.
     *
     * @param type The record type
     * @param size The estimated size of the block
     * @param flags Implementation-specific flags; not used by this writer.
     */
    public void startElement(RecordType type, int size, int flags)
        throws BaseRecordException
    {
        // Writes only the size, as a four-byte int. No record is pushed, so endBlock has nothing
        // to undo, and flags are ignored.
        writeInt(null, size);
    }

    /**
     * Ends the current data block.
     */
     public void endBlock() throws BaseRecordException
     {
     }

    /************************************************************************
     ** WRITING RECORDS
     ************************************************************************/

    /**
     * Write a Unicode string to the archive stream.
     *
     * @param name The name of the string.  Not used by Records2
     * @param s The String to write.
     */
    public void writeString(String name, String s) throws BaseRecordException
    {
        // The name is dropped because binary values are positional.
        writeString(s);
    }

    /**
     * Write a Unicode string to the archive stream.
     *
     * @param s The String to write.
     */
    public void writeString(String s) throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            // Layout: a four-byte count, the modified UTF-8 bytes, then a 0 byte. Null writes
            // count 0, so it stays distinct from "", which writes count 1 and the terminator.
            if (null == s)
            {
                stream.writeInt(0);
            }
            else if (s.length() == 0)
            {
                stream.write(emptyStringBytes);
            }
            else
            {
                // encodeString returns null when writeUTF fails, for example on text over 65535
                // encoded bytes. That string is then written like a null.
                byte[] ba = encodeString(s);

                if (null == ba)
                    stream.writeInt(0);
                else
                {
                    // Note that we don't include the length of the 0-byte
                    // terminator

                    stream.writeInt(ba.length - 1);
                    // Skip writeUTF's two-byte length prefix. Example: "abc" encodes to 5 bytes,
                    // so the count written above is 4, followed by 3 data bytes and the 0 byte.
                    stream.write(ba, 2, ba.length - 2);
                    stream.writeByte(0);  // output trailing 0-signal byte
                }
            }
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.  Not used by Records2.
     * @param i Value to write.
     */
    public void writeByte(String name, int i) throws BaseRecordException
    {
      // In this class writeInt(int) and writeShort(int) write one byte, writeByte(int) and
      // writeCount(int) write two, and writeChar(int) writes four. The named methods map onto
      // these by width, not by name.
      writeInt(i);
    }

    /**
     * Write a one-byte integer to the archive.
     *
     * @param b Value to write.
     */
    public void writeInt(int b)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");
        try
        {
            stream.writeByte(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeByteValue(String name, int i) throws BaseRecordException
    {
        writeShort(i);
    }

    /**
     * Write a one-byte integer to archive.
     *
     * @param b Value to write.
     */
    public void writeShort(int b)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            stream.writeByte(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write a two-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShort(String name, int i) throws BaseRecordException
    {
        writeByte(i);
    }


    /**
     * Write a two-byte integer to the archive.
     *
     * @param b Value to write.
     */
    public void writeByte(int b)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            stream.writeShort(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write an unsigned short on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShortValue(String name, int i) throws BaseRecordException
    {
        writeCount(i);
    }

    /**
     * Write an unsigned short integer to the archive.
     *
     * @param b Integer to write.
     */
    public void writeCount(int b)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            stream.writeShort(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Writes an integer on the output stream
     *
     * @param name The name of the value.
     * @param value Value to write.
     */
    public void writeInt(String name, int value) throws BaseRecordException
    {
        // Four bytes, through writeChar.
        writeChar(value);
    }

    /**
     * Writes an integer to the archive.
     *
     * @param b Value to write.
     */
    public void writeChar(int b)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            stream.writeInt(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write a eight-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeLong(String name, long i) throws BaseRecordException
    {
        writeLong(i);
    }


    /**
     * Write an eight-byte integer to archive.
     *
     * @param i Value to write.
     */
    public void writeLong(long i) throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");
        try
        {
            stream.writeLong(i);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

  /**
   * Writes a double on the output stream.
   *
   * @param name The name of the value.
   * @param value Value to write.
   */

  public void writeDouble(String name, double value) throws BaseRecordException
  {
    writeDouble(value);
  }

    /**
     * Write an eight-byte floatint number to archive.
     *
     * @param f Value to write.
     */
    public void writeDouble(double f)
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            stream.writeDouble(f);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Write a boolean on the output stream.
     *
     * @param name The name of the value.
     * @param b Value to write.
     */
    public void writeBoolean(String name, boolean b) throws BaseRecordException
    {
        writeBoolean(b);
    }

    /**
     * Write a boolean to archive.
     *
     * @param value Value to write.
     */
    public void writeBoolean(boolean value) throws BaseRecordException
    {
        // Booleans take two bytes, 1 or 0.
        writeCount(value ? 1 : 0);
    }

    /**
     * Writes an array of bytes on the output stream.
     *
     * @param name The name of the value.
     * @param bytes Array of bytes.
     */
    public void writeBytes(String name, byte bytes[]) throws BaseRecordException
    {
        // Null and empty arrays both write a zero count with no data, so they read back alike.
        int count = 0;

        if (bytes != null)
        {
           count = bytes.length;
        }

        // The count takes four bytes.
        writeChar(count);

        if (count != 0)
        {
            writeBytes(bytes);
        }
    }

    /**
     * Writes an array of bytes.
     *
     * @param b Array of bytes to write.
     */
    public void writeBytes(byte b[])
        throws BaseRecordException
    {
        if (null == stream)
            throw new BaseRecordException(
                                CommonResources.getFactory(),
                                "InvalidOutputStream");

        try
        {
            if ((null != b) && (b.length > 0))
                stream.write(b);
        }
        catch(IOException e)
        {
            throw new BaseRecordException(e);
        }
    }

    /**
     * Writes a compact value.
     *
     * @param name An optional tag name for the value
     * @param i A 1-2 byte value to be written.
     */
    public void writeCompact(String name, int i) throws BaseRecordException
    {
        writeTag(i);
    }

    /**
     * Writes a tag number.
     *
     * @param value Values above 127 are written as two bytes with the high
     * bit set, others as one byte.
     */
    public void writeTag(int value) throws BaseRecordException
    {
        // Negative values fail the assertion and are then written as 0.
        if (value < 0) {
            Assertions.check(false);
            value = 0;
        }

        // Example: 200 becomes the two bytes 0x80 0xC8, and 100 the single byte 0x64. The two-byte
        // form keeps 15 bits, so only values up to 32767 keep their value.
        if (value > 127)
    {
      writeCount(value | 0x8000); // high bit marks the two-byte form
    }
        else
    {
      writeShort(value);
    }
    }

    /**
     * Writes a flexible int value.
     *
     * @param name An optional tag name associated with the value.
     * @param i A 2-4 byte value to be written.
     */
    public void writeVarInt(String name, int i) throws BaseRecordException
    {
        writeFlags(i);
    }

    /**
     * Writes a flexible flag value.
     *
     * @param value Values above 32767 are written as four bytes with the high
     * bit set, others as two bytes.
     */
    public void writeFlags(int value) throws BaseRecordException
    {
        // Negative values fail the assertion and are then written as 0.
        if (value < 0) {
            Assertions.check(false);
            value = 0;
        }

        // Example: 40000 becomes the four bytes 0x80 0x00 0x9C 0x40, and 1000 the short 0x03E8. A
        // reader tells the forms apart by the top bit of the first byte.
        if (value > 32767)
    {
      writeChar(value | 0x80000000); // high bit marks the four-byte form
    }
        else
      writeCount(value);
    }

    /**
     * Writes an unsigned range value
     *
     * @param value The value to write
     * @throws BaseRecordException
     */

    public void writeLength(int value) throws BaseRecordException
    {
        // Forward mode always writes four bytes. Otherwise the one-or-two-byte tag form is used.
        if (forward) {
            writeInt(null, value);
        }
        else {
            writeCompact(null, value);
        }
    }

    /**
     * The map is ignored here. Only the number is written, in the writeLength form.
     */
    public void writeMapped(String name, int value, Map map) throws BaseRecordException
    {
      writeLength(value);
    }

    public void writeObject(String name, Object o, ObjectIdResolver resolver)
            throws BaseRecordException
    {
        // Writes a type code followed by the value; objects of unknown
        // types are written as the id given by the resolver.
        writeObject(o, resolver);
    }

    /**
     * Each value is a two-byte type code followed by its data, sized by the helper actually
     * called.
     */
    public void writeObject(Object o, ObjectIdResolver resolver)
                                                throws BaseRecordException
    {
        // Null is code 0 with no data.
        if (o == null)
        {
            writeCount(0);
        }
        else if (o instanceof String)
        {
            writeCount(8);
            writeString((String) o);
        }
        else if (o instanceof Short)
        {
            writeCount(2);
            // Two bytes.
            writeByte(((Short)o).shortValue());
        }
        else if (o instanceof Integer)
        {
            writeCount(3);
            writeChar(((Integer)o).intValue());
        }
        else if (o instanceof Byte)
        {
            writeCount(16);
            // One byte.
            writeInt(((Byte)o).byteValue());
        }
        else if (o instanceof Character)
        {
            writeCount(18);
            writeCount(((Character)o).charValue());
        }
        else if (o instanceof Long)
        {
            writeCount(20);
            writeLong(((Long)o).longValue());
        }
        else if (o instanceof Double)
        {
            writeCount(5);
            writeDouble(((Double)o).doubleValue());
        }
        else if (o instanceof Float)
        {
            writeCount(4);
            // Floats are widened and written as eight-byte doubles.
            writeDouble(((Float)o).floatValue());
        }
        else if (o instanceof Boolean)
        {
            writeCount(11);
            writeBoolean(((Boolean)o).booleanValue());
        }
        else if (o instanceof java.util.Date)
        {
            writeCount(7);
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date)o);
            // Written as an OLE date double, using the default time zone from
            // Calendar.getInstance().
            writeDouble(DateValue.fromCalendar(cal).getOleDate());
        }
        else if (o instanceof java.math.BigDecimal)
        {
            java.math.BigDecimal flt = (java.math.BigDecimal) o;
            int sign = flt.signum();
            int scale = flt.scale();
            writeCount(14);
            writeShort(scale);
            writeShort((sign < 0) ? 0x80 : 0); // sign flag
            java.math.BigInteger big = flt.unscaledValue();
            if (big.signum() < 0) { // set the sign of the unscaled value
                big = big.negate();
            }
            int bits = big.bitLength(); // full significance
            if (bits > 96) {
                // 96 bits = 29 digits
                Assertions.check(false);
            }
            writeChar(0);
            writeLong(0L);
        }
        else if (o instanceof byte[])
        {
            byte [] array = (byte[])o;
          // The code, a four-byte length, then the raw bytes.
          writeCount(8209);
            writeChar(array == null ? 0 : array.length);
            writeBytes(array);
        }
        else
        {
            // Values of any other type are written as code 13 and the resolver's id, or 0 when no
            // resolver is given.
            int i = 0;
            if (resolver != null) {
                i = resolver.resolveId(o);
            }
            writeCount(13);

            writeChar(i);
        }
    }

    /**
     * Write coded Color on the output stream.
     *
     * @param name The name of the value.
     * @param color Value to write.
     */
    public void writeColor(String name, java.awt.Color color)
        throws BaseRecordException
    {
        writeColor(color);
    }

    /**
     * Write coded Color on the output stream.
     *
     * @param color Value to write.
     */
    public void writeColor(java.awt.Color color)
        throws BaseRecordException
    {
        // Four bytes.
        writeChar(com.dranetor.reports.common.value.ColourValue.getColorRefFromColor(color));
    }



    /*
     *
     * Static object methods
     *
     */

    private static final byte[] emptyStringBytes = {0, 0, 0, 1, 0};
    /**
     * encodeString reuses this buffer, so calls on one writer must not overlap. toByteArray
     * returns a copy, so each result survives the next reset.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream bufferOut = new DataOutputStream(buffer);

    /**
     * Returns the writeUTF output: a two-byte length followed by modified UTF-8.
     */
    public byte[] encodeString(String s)
    {
        if (s == null)
            return null;

        try
        {
            buffer.reset();
            bufferOut.writeUTF(s);
        }
        catch(IOException e)
        {
            Logger
            .getLogger("com.dranetor.reports.common.archive")
            .error("Can\'t UTF encode \"" + s + "\".");
            // Logged and returned as null instead of thrown. writeString then writes count 0, the
            // same as for null.
            return null;
        }

        return buffer.toByteArray();
    }

}
