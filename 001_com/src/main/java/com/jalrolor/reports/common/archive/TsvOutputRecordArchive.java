package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ColourValue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes records as a compact binary stream. Field names are not written; a field is
 * identified by its position in its record. Records and collections are delimited by
 * escape markers in the stream.
 */
public class TsvOutputRecordArchive implements IOutputRecordArchive
{
    /**
     * Every field writer checks dataStream and throws InvalidOutputStream while it is null.
     */
    EscapingDataOutputStream dataStream = null;

    // the caller's record archive support version.
    int version = 0;
    // if true, it should always output a schema number.
    boolean alwaysWriteIndex = false;
    // if true, record ids are written after the record header.
    boolean writeIds = false;
    // current record depth; there are no end markers to count on, so it is tracked here.
    int depth = 0;

    /**
     * Create an archive instance which outputs records to a stream.
     *
     * @param output The stream to write to.
     * @param recordDepth The current record layout version.
     */
    public TsvOutputRecordArchive(OutputStream output, int recordDepth)
    {
        // recordDepth is kept as the current layout version. writeRecord leaves out the schema
        // index when a record's index equals it.
        version = recordDepth;

        // Written bytes are held in this buffer until flushed. reset closes the stream, which
        // pushes them out to output.
        BufferedOutputStream buffer = new BufferedOutputStream(output);

        dataStream = new EscapingDataOutputStream(buffer);
    }

    /**
     * This allows the model writer to waste a little space and write a schema number (record layout
     * version) even if it is the most current (or latest) version.
     */
    public void setAlwaysWriteIndex(boolean writePrefix)
    {
        alwaysWriteIndex = writePrefix;
    }

    public boolean isAlwaysWriteIndex()
    {
        return alwaysWriteIndex;
    }


    /**
     * If this is set, the id of each record is written after its header.
     */
    public boolean isWriteIds()
    {
        return writeIds;
    }

    public void setWriteIds(boolean writeIds)
    {
        this.writeIds = writeIds;
    }

    /**
     * Returns the current record layout version that was given to this archive.
     */
    @Override
    public int getRecordDepth()
    {
        return version;
    }

    @Override
    public void reset() throws ArchiveException
    {
        try
        {
            if (dataStream != null)
            {
                dataStream.close();
            }
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }
    }

    /**
     * Writes a record header that contains the record type and, where needed, the schema index
     * and the record id.
     *
     * @param type The record type, including both version and record class type.
     * @param schemaIndex The layout version; it is only written when it differs from the
     * current version, or when that is forced.
     * @param id An optional id of this instance of this record, written when ids are enabled.
     */
    @Override
    public void writeRecord(RecordType type, int schemaIndex, int recordFlags, int id)
        throws ArchiveException
    {
        CrystalAssert.assertTrue(type.typeId != 0);

        // type ids above 1023 get the flags in a byte of their own.
        boolean flagsWidth = false;
        // Ids up to 1023 fit in 10 bits. The high byte is then at most 3, which leaves bits 0x20
        // and 0x04 free for the flags.
        if (type.typeId > 1023)
        {
            flagsWidth = true;
        }
        // Only the low 16 bits of the type id are written, split into a high byte and a low byte.
        int typeIdHigh = 0xff & (type.typeId >> 8);
        int typeIdLow = 0xff & type.typeId;

        int serializationFlags = 0;
        // Example: with version 5, a record at index 5 gets no index unless forced. A record at
        // index 4 gets bit 0x20 and a two-byte index after the type id.
        boolean writeIndex = (schemaIndex != getRecordDepth() || isAlwaysWriteIndex());
        if (writeIndex)
        {
            serializationFlags |= 0x20;
        }
        if (flagsWidth)
        {
            // marks the wide form.
            serializationFlags |= 4;
        }
        else
        {
            // one-byte indication: the flags share the high byte of the type id.
            typeIdHigh |= serializationFlags;
        }

        try
        {
            // The scope marker comes first, so the header sits inside the scope that endRecord
            // closes.
            dataStream.beginScope();
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }

        if (flagsWidth)
        {
            // Wide form: a flags byte (0x24 or 0x04), a zero byte, then the two id bytes. Example:
            // id 0x0805 with an index gives 24 00 08 05.
            writeShortField(null, serializationFlags);
            writeShortField(null, 0);
        }

        // In the one-byte form, id 0x0305 with an index gives 23 05, because the flags share the
        // high byte.
        writeShortField(null, typeIdHigh);
        writeShortField(null, typeIdLow);

        if (writeIndex)
        {
            // writeIntField puts out two bytes, so only the low 16 bits of the index are kept.
            writeIntField(null, schemaIndex);
        }

        // Counted only once the header is out. endRecord refuses to close more scopes than were
        // opened, since a stray end marker would end the reader's scope early.
        depth++;

        if (writeIds)
        {
            // writeByteField writes four bytes, so the id takes four.
            writeByteField(null, id);
        }
    }

    /**
      * This should be matched with a record start, to indicate that a record has been
      * completed.
      */
    @Override
    public void endRecord() throws ArchiveException
    {
        // With no open record there is no scope to close, and nothing is written.
        if (depth == 0)
        {
            CrystalAssert.assertTrue(false);
            throw new ArchiveException(CommonResources.getFactory(),
                    "NoCurrentRecord");
        }

        try
        {
            dataStream.endScope();
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }

        depth--;
    }

    @Override
    public void writeRecordHeader(RecordType type, int schemaIndex, int recordFlags)
        throws ArchiveException
    {
        // The flags are not written.
        try
        {
            // A collection is opened with its own marker but closed like a record, by endRecord's
            // scope end marker. The reader counts either one as a single level.
            dataStream.beginCollection();
            // The schema index goes out as four bytes through writeByteField.
            writeByteField(null, schemaIndex);
            depth++;
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }
    }

    /**
     * Call this instead of endRecord to have the same effect as endRecord.
     */
    @Override
    public void skipRecord() throws ArchiveException
    {
        // for now, do simple version.
        endRecord();
    }

    // TYPED FIELD WRITE METHODS
    @Override
    public void writeStringField(String name, String value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            int flags = 0;
            if (value == null)
            {
                // marks a null string.
                flags |= 0x80;
            }
            // A flag byte always comes first: 0x80 for null, 0 otherwise. Only a non-null string
            // follows it, as writeUTF's two-byte length and modified UTF-8. Strings that encode to
            // more than 65535 bytes fail with an IOException.
            dataStream.writeByte(flags);
            if (value != null)
            {
                dataStream.writeUTF(value);
            }
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeCountField(String name, int value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // One byte, so only the low 8 bits of a count survive.
            dataStream.writeByte(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeShortField(String name, int value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // Widths here follow the writer that is called, not the method name. This one writes a
            // single byte.
            dataStream.writeByte(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeLengthField(String name, int value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // Two bytes.
            dataStream.writeShort(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeIntField(String name, int value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // Two bytes, holding the low 16 bits.
            dataStream.writeShort(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeByteField(String name, int value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // Four bytes.
            dataStream.writeInt(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeLongField(String name, long value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            dataStream.writeLong(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeDoubleField(String name, double value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            dataStream.writeDouble(value);
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeBooleanField(String name, boolean value) throws ArchiveException
    {
        // Written as two bytes holding 0 or 1.
        writeIntField(null, (value ? 1 : 0));
    }

    @Override
    public void writeBytesField(String name, byte[] value) throws ArchiveException
    {
        if (dataStream == null)
        {
            throw new ArchiveException(CommonResources.getFactory(),
                    "InvalidOutputStream");
        }
        try
        {
            // Null and empty arrays are both written as length 0 with no data after it.
            int length = (value == null) ? 0 : value.length;
            dataStream.writeInt(length);
            if (length > 0)
            {
                // This goes through the escaping write, so each escape byte in the data is
                // doubled.
                dataStream.write(value);
            }
        }
        catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    @Override
    public void writeMappedField(String name, int value, Map mapping)
        throws ArchiveException
    {
        // the mapping is not used; the raw value is written.
        writeFlagsField(null, value);
    }

    @Override
    public void writeValueField(String name, Object value, IGetIdForObject lookup)
        throws ArchiveException
    {
        // values are not written by this archive.
    }

    @Override
    public void writeColorField(String name, Color data) throws ArchiveException
    {
        // The colour reference goes out as four bytes.
        writeByteField(name, ColourValue.getColorRefFromColor(data));
    }

    @Override
    public void writeFlagsField(String name, int field) throws ArchiveException
    {
        if (field < 0)
        {
            // negative values can't be represented.
            CrystalAssert.assertTrue(false);
            field = 0;
        }

        // Values up to 127 take one byte with the high bit clear. Larger ones take two bytes with
        // the high bit of the first byte set, so a reader can tell the two forms apart. Example: 5
        // is 05, 300 is 81 2C. Only the low 15 bits of a larger value remain.
        if (field > 127)
        {
            // the high bit of the short marks the two-byte form.
            writeIntField(null, field | 0x8000);
        }
        else
        {
            writeShortField(null, field);
        }
    }

    @Override
    public void writeIdField(String name, int data) throws ArchiveException
    {
        if (data < 0)
        {
            // negative values can't be represented.
            CrystalAssert.assertTrue(false);
            data = 0;
        }

        // Up to 32767 the id takes two bytes with the high bit clear. Above that it takes four
        // bytes with the high bit set. Example: 100 is 00 64, 40000 is 80 00 9C 40.
        if (data > Short.MAX_VALUE)
        {
            // too large for a short: the high bit of the int marks the four-byte form.
            writeByteField(null, data | 0x80000000);
        }
        else
        {
            writeIntField(null, data);
        }
    }

    public void startCompression() throws ArchiveException
    {
        try
        {
            // Everything written after this call is compressed. A second call has no effect.
            dataStream.enableCompression();
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }
    }

    public void startEncryption() throws ArchiveException
    {
        try
        {
            // Everything written after this call goes through the encrypting stream. A second call
            // has no effect.
            dataStream.enableEncryption();
        }
        catch (IOException ioe)
        {
            throw new ArchiveException(ioe);
        }
    }
}
