package com.dranetor.reports.common.records;

import com.dranetor.reports.common.archive.RecordType;
import java.util.Map;

/**
 * Interface for writing archives of nested records.
 */
public interface ArchiveWriter2
{
    /**
     * @return the typecode needed for the filter
     */
    public int getTypeCode();

    /**
     * Close the archive writer.
     */
    public void close() throws BaseRecordException;

    /**
     * Writes a container element that contains nested elements.
     *
     * @param type The element tag
     * @param typeCode A typecode for the nested data.
     * @param dataSize Implementation-specific size information for the element.
     * @param id A free field that may be used to associate additional identification with the
     * nested element.
     */
    public void startElement(RecordType type, int typeCode, int dataSize, int id)
        throws BaseRecordException;
    /**
     * Writes the end of an element started with {@link #startElement}.
     */
    public void endElement() throws BaseRecordException;

    /**
     * Writes the start of a data block.
     *
     * @param type Identifies the type of the block.
     * @param dataSize The number of bytes of data to be written to the block.
     * @param typeCode A typecode for following data.
     */
    public void startElement(RecordType type, int dataSize, int typeCode)
        throws BaseRecordException;
    /**
     * Ends the current data block.
     */
    public void endBlock() throws BaseRecordException;

    /**
     * Write a Unicode string to the vault stream.
     *
     * @param name The name of the string
     * @param s The String to write.
     */
    public void writeString(String name, String s) throws BaseRecordException;

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeByte(String name, int i) throws BaseRecordException;

    /**
     * Write a one-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeByteValue(String name, int i) throws BaseRecordException;

    /**
     * Write a two-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShort(String name, int i) throws BaseRecordException;

    /**
     * Write a two-byte integer on the output stream.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeShortValue(String name, int i) throws BaseRecordException;

    /**
     * Write an integer on the output stream in machine-portable format.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeInt(String name, int i) throws BaseRecordException;

    /**
     * Write an eight-byte integer on the output stream in machine-portable format.
     *
     * @param name The name of the value.
     * @param i Value to write.
     */
    public void writeLong(String name, long i) throws BaseRecordException;

    /**
     * Write an 8-byte floatint number on the output stream in machine-portable format.
     *
     * @param name The name of the value.
     * @param d Value to write.
     */
    public void writeDouble(String name, double d) throws BaseRecordException;

    /**
     * Write a boolean on the output stream in an implementation-defined format.
     *
     * @param name The name of the value.
     * @param b Value to write.
     */
    public void writeBoolean(String name, boolean b) throws BaseRecordException;

    /**
     * Write an array of bytes to the output stream in machine-portable format.
     *
     * @param name The name of the value.
     * @param b Value to write.
     */
    public void writeBytes(String name, byte b[]) throws BaseRecordException;

    /**
     * Write a mapped value on the output stream.  The int will map to a string.
     *
     * @param name The name of the value.
     * @param value Value to write.
     * @param m Mapping of int values to strings.
     */
    public void writeMapped(String name, int value, Map m)
        throws BaseRecordException;

    /**
     * Write a generic persistent object to the output stream.
     *
     * @param name The name of the value.
     * @param o Value to write.
     * @param resolver Callback responsible for mapping an object to
     * an ID
     */
    public void writeObject(String name, Object o, ObjectIdResolver resolver)
        throws BaseRecordException;

    /**
     * Write coded Color on the output stream.
     *
     * @param name The name of the value.
     * @param color Value to write.
     */
    public void writeColor(String name, java.awt.Color color)
        throws BaseRecordException;

    /**
     * Writes a compact code number.
     *
     * @param name An optional tag name for the value
     * @param i A 1-2 byte value to be written.
     */
    public void writeCompact(String name, int i)
        throws BaseRecordException;

    /**
     * Writes a flexible code that may be expanded by future versions.
     *
     * @param name An optional tag name associated with the value.
     * @param i A 2-4 byte value to be written.
     */
    public void writeVarInt(String name, int i)
        throws BaseRecordException;

}
