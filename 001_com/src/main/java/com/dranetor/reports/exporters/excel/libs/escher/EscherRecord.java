package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Base class for all Escher Records.   An EscherRecord instance controls the size of itself, and writes itself.
 *
 */
abstract class EscherRecord
{
    /**
     * Size of a record header in bytes.
     */
    public static final short HEADER_SIZE = 8;

    /**
     * The record header.  Its length is set from getBodySize() when the header is written;
     * its FBT value is set by the constructor.
     */
    protected final EscherStructs.MSOFBH header = new EscherStructs.MSOFBH();

    /**
     * Constructor that sets the FBT type.
     * @param fbt FBT value to use.  Its upper four bits must all be set.
     */
    protected EscherRecord(short fbt)
    {
        header.type = fbt;

        // For example, 0xF00B passes the check, while 0x0F00 throws.
        if ((fbt & 0xf000)!= 0xf000) // Mask unique bits
        {
            throw new IllegalArgumentException("FBT value is wrong");
        }
    }

    /**
     * Gets the size of the body of the record.  This is the body ONLY.
     *
     * @return the size of the body
     */
    public abstract long getBodySize();

    /**
     * Gets the size of the this record <b>INCLUDING</b> the header and all sub-records.
     *
     * @return the size of the record (including the header information)
     */
    public abstract long getTotalSize();

    /**
     * Writes out the record.
     * @param writer The EndianWriter to write to.
     * @param writeHeader whether we write our own header.
     * @throws IOException If operation cant be completed
     */
    public abstract void write(IEndianWriter writer, boolean writeHeader) throws IOException;

    /**
     * Writes the header, with its length set to the body size, to an IEndianWriter.
     * @param writer writer.
     * @throws IOException If writing fails
     */
    public void writeHeader(IEndianWriter writer) throws IOException
    {
        // The length comes from getBodySize() at write time, so the header always matches the
        // current body.
        header.length = getBodySize();
        header.write(writer);
    }
}
