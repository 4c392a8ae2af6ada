package com.jalrolor.reports.common.archive;

import java.awt.Color;

/**
 * Write side of IInputArchive. These methods take no field names, so a reader has to call the
 * matching reads in the same order as the writes. writeBytes writes the array as a group, while
 * IInputArchive.readBytes needs the length from its caller; writeId has no matching read in
 * IInputArchive.
 */
public interface IOutputArchive {
    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    void reset()
            throws ArchiveException;

    /**
     * Write a string.
     *
     * @param str string.
     */
    void writeString(String str)
            throws ArchiveException;

    /**
     * write a short integer (2 bytes).
     *
     * @param value integer to write.
     */
    void writeShort(int value)
            throws ArchiveException;

    /**
     * write a byte.
     *
     * @param value byte to write.
     */
    void writeByte(int value)
            throws ArchiveException;

    /**
     * write a count.
     *
     * @param count count.
     */
    void writeCount(int count)
            throws ArchiveException;

    /**
     * write an integer.
     *
     * @param value integer to write.
     */
    void writeInt(int value)
            throws ArchiveException;

    /**
     * Write a tag.
     *
     * @param value tag value.
     */
    void writeTag(int value)
            throws ArchiveException;

    /**
     * Write a long integer.
     *
     * @param value integer.
     */
    void writeLong(long value)
            throws ArchiveException;

    /**
     * Write a double.
     *
     * @param value number to write.
     */
    void writeDouble(double value)
            throws ArchiveException;

    /**
     * write a boolean.
     *
     * @param value boolean to write.
     */
    void writeBoolean(boolean value)
            throws ArchiveException;

    /**
     * write a byte array as a group.
     *
     * @param bytes byte array to write.
     */
    void writeBytes(byte[] bytes)
            throws ArchiveException;

    /**
     * write a length.
     *
     * @param length length to write.
     */
    void writeLength(int length)
            throws ArchiveException;

    /**
     * write a color.
     *
     * @param color color to write.
     */
    void writeColor(Color color)
            throws ArchiveException;

    /**
     * Write a flags integer.
     *
     * @param value flags.
     */
    void writeFlags(int value)
            throws ArchiveException;

    /**
     * Write an ID.
     *
     * @param id id to write.
     */
    void writeId(int id)
            throws ArchiveException;

    // Callers write through these other names, at the width the name gives: on the TSLV archive
    // writeTag is 4 bytes, writeCount 2 and writeByte 1 (see TslvOutputRecordArchive). The load
    // forms of IInputArchive read the same widths back.
    default void storeInt32(int value) throws ArchiveException { writeTag(value); }
    default void storeInt(int value) throws ArchiveException { writeTag(value); }
    default void storeInt16(int value) throws ArchiveException { writeCount(value); }
    default void storeUInt16(int value) throws ArchiveException { writeCount(value); }
    default void storeInt8(int value) throws ArchiveException { writeByte(value); }
    default void storeBoolean(boolean value) throws ArchiveException { writeBoolean(value); }
    default void storeString(String value) throws ArchiveException { writeString(value); }
    default void storeDouble(double value) throws ArchiveException { writeDouble(value); }
    default void storeColor(Color value) throws ArchiveException { writeColor(value); }
    default void storeCount(int value) throws ArchiveException { writeCount(value); }
}
