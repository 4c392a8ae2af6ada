package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.archive.IGetIdForObject;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ColourValue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Implements a simple C-like serialization format. Clients can write a sequence of records.
 */
public class RecordWriter implements RecordWriter2
{
    // We write the record to this.
    EscapingOutputStream writer = null;

    // The default record version; a record's level is written only when it differs.
    int version = 0;

    // When set, the level is always written.
    boolean compactIds = false;

    // When set, a trailer value is written after each record header.
    boolean writeTrailer = false;

    // number of records we have nested into. No nesting == 0.
    int recordDepth = 0;

    public RecordWriter(final OutputStream outStream, final int recordVersion)
    {
        version = recordVersion;

        final BufferedOutputStream bufferedStream = new BufferedOutputStream(outStream);
        writer = new EscapingOutputStream(bufferedStream);
    }

    public void setCompactIds(final boolean currentState)
    {
        compactIds = currentState;
    }

    public boolean getCompactIds()
    {
        return compactIds;
    }

    public boolean getWriteTrailer()
    {
        return writeTrailer;
    }

    public void setWriteTrailer(final boolean currentState)
    {
        writeTrailer = currentState;
    }

    /**
     * @return The version of the writer, which is the initial level of the root
     *         element of the archive. 
     */
    public int getDefaultLevel()
    {
        return version;
    }

    public void close() throws ReaderException
    {
        try
        {
            if(writer != null)
                writer.close();
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method startElement writes a record header and opens the record.
     */
    public void startElement(final RecordKey id, final int level, final int xorKey, final int recordTrailer)
            throws ReaderException
    {
        // Code 0 is rejected.
        Assert.assertTrue(id.code != 0);

        // Now we form the key representing all of the details of this record
        int  spare        = 0;
        // A long key is written as a flags byte with 0x04, a zero byte, then both key bytes. The
        // reader takes 0x04 as a 16-bit size and reads the key from it.
        boolean longKey    = false;

        // Keys above 1023 do not fit in the short header form
        if(id.code > 1023)
        {
            longKey = true;
        }

        // Short form: for codes up to 1023, keyHigh is at most 3 and lands in the reader's 2-bit
        // size field. For example, code 0x123 with a level gives 0x21 0x23.
        int keyHigh  =(id.code >> 8) & 0xFF;  // That's an unsigned byte cast to an integer
        final int keyLow = id.code & 0xFF;

        int theKey =0 ;

        // Handle the level
        final boolean hasLevel = level != getDefaultLevel() || getCompactIds();

        // Bit 0x20 is the bit the reader tests for a version field.
        if(hasLevel) theKey |=  0x20;

        // A long key gets its flags in a separate byte; otherwise they share the high key byte.
        if(longKey)  theKey |=  4;
        else keyHigh |= theKey;

        try
        {
            writer.writeSchemaMarker();
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }

        /*
          KEY
        */
        if(longKey)
        {
            // Record that we have a long key
            writeIntField(null, theKey);

            // Record a spare value --> Nothing
            writeIntField(null, 0);
        }

        // Record the record key
        writeIntField(null, keyHigh);
        // The key bytes are written high byte first.
        writeIntField(null, keyLow);

        /*
          VERSION
        */
        if(hasLevel)
        {
            // The level is written as 2 bytes, matching the reader's unsigned short.
            writeIntNode(null, level);
        }


    // The depth is raised before the trailer, so a failed trailer write still leaves the record
    // open.
    recordDepth ++;

        // Write the trailer if enabled.
        if(writeTrailer)
        {
            // The trailer is 4 bytes and must be matched by setTrailer(true) on the reader.
            writeIntItem(null, recordTrailer);
        }

    }

    /**
     * Method endElement closes the current record.
     */
    public void endElement() throws ReaderException
    {
        // Closing with nothing open fails with NoCurrentRecord.
        if(recordDepth == 0)
        {
            Assert.assertTrue(false);
            throw new ReaderException(CommonResources.getFactory(),
                                      "NoCurrentRecord");
        }

        try
        {
            writer.writeEndMarker();
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }

        recordDepth --;
        return;
    }

    public void startElementSimple(final RecordKey id, final int level, final int recordTrailer) throws ReaderException
    {
        try
        {
            writer.writeCharMarker();
            // Record the level
            writeIntItem(null, level);
            recordDepth ++;
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method closeElement
     */
    public void closeElement() throws ReaderException
    {
        endElement();
    }

    public void writeStringElement(final String tag, final String value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }

        try
        {
            int t = 0;

            // Tag the null flag if we need to.
            if(value == null)
            {
                // A null value writes only the flag byte.
                t |= 0x80;
            }

            writer.writeByte(t);

            if(value != null)
                    writer.writeUTF(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeIntElement(final String tag, final int value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeByte(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeIntField(final String tag, final int value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }

        try
        {
            writer.writeByte(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeIntValue(final String tag, final int value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeShort(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeIntNode(final String tag, final int value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeShort(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeIntItem(final String tag, final int value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeInt(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeLongElement(final String tag, final long l) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeLong(l);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeDoubleElement(final String tag, final double value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            writer.writeDouble(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method writeBooleanElement
     */
    public void writeBooleanElement(final String tag, final boolean value) throws ReaderException
    {
        // Written as a short; readBoolean treats any nonzero value as true.
        writeIntNode(null, value?1:0);
    }

    /**
     * Method writeBytesElement
     */
    public void writeBytesElement(final String tag, final byte[] value) throws ReaderException
    {
        if(writer == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidOutputStream");
        }
        try
        {
            // Null is written as a zero count, which the reader returns as an empty array.
            final int bytesLen = value == null?0:value.length;
            writer.writeInt(bytesLen);
            if(bytesLen > 0)
                            writer.write(value);
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public void writeMappedIntElement(final String tag, final int value, final Map mapping) throws ReaderException
    {
        // Here the mapping is not used.
        writeIntColumn(null, value);
    }

    /**
     * Method writeObjectElement
     */
    public void writeObjectElement(final String tag, final Object value, final IGetIdForObject typeResolver) throws ReaderException {}

    /**
     * Method writeColorElement
     */
    public void writeColorElement(final String tag, final Color value) throws ReaderException
    {
        writeIntItem(tag, ColourValue.getColorRefFromColor(value));
    }

    /**
     * Method writeIntColumn
     */
    public void writeIntColumn(final String tag, int value) throws ReaderException
    {
        // Negative values are written as 0.
        if(value < 0)
        {
            Assert.assertTrue(false);
            value = 0;
        }
        // For example, 300 is written as 0x812C, which readHeight reads back as 300.
        if(value > 127)
        {
            // Large values are written as a short with the top bit set.
            writeIntNode(null, value | 0x8000);
        }
        else
        {
            writeIntField(null, value);
        }
    }

    /**
     * Method writeIntAttribute
     */
    public void writeIntAttribute(final String tag, int value) throws ReaderException
    {
        if(value < 0)
        {
            Assert.assertTrue(false);
            value = 0;
        }

        // For example, 40000 is written as 0x80009C40, which readDepth reads back as 40000.
        if(value > 32767)
        {
            // Large values are written as an int with the top bit set.
            writeIntItem(null, value | 0x80000000 );
        }
        else
        {
            writeIntNode(null, value);
        }
    }

    public void flush() throws ReaderException
    {
        try
        {
            writer.startDeflate();
        }
        catch(final IOException ex)
        {
            throw new ReaderException(ex);
        }
        return;
    }

    public void commit() throws ReaderException
    {
        try {
            writer.startRawStream();
        } catch (final IOException ex) {
            throw new ReaderException(ex);
        }
    }
}
