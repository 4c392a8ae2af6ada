package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Base class for serializable escher records.
 *
 */
abstract class EscherSerializableRecord extends EscherRecord
{
    /**
     * Constructor.
     */
    public EscherSerializableRecord()
    {
        // Every subclass shares FBT -4080 (0xF010); the subclass provides the record body.
        super((short)-4080);
    }

    /**
     * Writes just the record itself.  No header information.
     * @param writer writer
     * @throws IOException If writing fails
     */
    public abstract void writeBody(IEndianWriter writer) throws IOException;

    /**
     * Get the bytes making up this record.
     * Returns null if the writing fails.
     * @return null if there is an error, or the the bytes that make up the record otherwise.
     */
    public abstract byte[] toBytes();
}
