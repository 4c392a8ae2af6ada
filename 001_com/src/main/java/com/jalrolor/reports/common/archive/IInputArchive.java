package com.jalrolor.reports.common.archive;

import java.awt.Color;

/**
 * Provides the basic interface to read data from a RPT Archive.
 */
public interface IInputArchive {
    /**
     * Reset the stream, releasing any resources associated with it.
     */
    void reset()
            throws ArchiveException;

    /**
     * Read a String from the Archive.
     *
     * @return String read.
     */
    String readString()
            throws ArchiveException;

    /**
     * Skip the next piece of data in the Archive.
     */
    void skipValue()
            throws ArchiveException;

    /**
     * Read an integer (4 bytes) from the Archive.
     *
     * @return integer read.
     */
    int readInt()
            throws ArchiveException;

    /**
     * Read a short (2 bytes) from the Archive.
     *
     * @return short read.
     */
    int readShort()
            throws ArchiveException;

    /**
     * Read a short (2 bytes) from theArchive.
     *
     * @return unsigned short read.
     */
    int readUnsignedShort()
            throws ArchiveException;

    /**
     * Read a byte from the Archive.
     *
     * @return byte read.
     */
    int readByte()
            throws ArchiveException;

    /**
     * Read a length from the Archive.
     *
     * @return length read.
     */
    int readLength()
            throws ArchiveException;

    /**
     * Read a long integer (8 bytes) from the Archive.
     *
     * @return long read.
     */
    long readLong()
            throws ArchiveException;

    /**
     * Read a double (8 bytes) from the Archive.
     *
     * @return double read.
     */
    double readDouble()
            throws ArchiveException;

    /**
     * Read a boolean from the Archive.
     *
     * @return boolean read.
     */
    boolean readBoolean()
            throws ArchiveException;

    /**
     * Read a byte array with a specified length from the Archive.
     *
     * @param length length of the byte array.
     * @return byte array.
     */
    byte[] readBytes(int length)
            throws ArchiveException;

    /**
     * Read a count from the Archive.
     *
     * @return count read.
     */
    int readCount()
            throws ArchiveException;

    /**
     * Read a color object from the Archive.
     *
     * @return color object read.
     */
    Color readColor()
            throws ArchiveException;

    /**
     * Read a flags integer from the Archive.
     *
     * @return flags read.
     */
    int readFlags()
            throws ArchiveException;

    /**
     * Read a tag from the Archive.
     *
     * @return tag read.
     */
    int readTag()
            throws ArchiveException;

    // Callers read through these other names; each reads what the store form of the same name in
    // IOutputArchive writes: readLength 4 bytes, readByte 2 signed, readUnsignedShort 2 unsigned,
    // readInt 1 signed (see TslvInputRecordArchive).
    default int loadInt32() throws ArchiveException { return readLength(); }
    default int loadInt() throws ArchiveException { return readLength(); }
    default int loadInt16() throws ArchiveException { return readByte(); }
    default int loadUInt16() throws ArchiveException { return readUnsignedShort(); }
    default int loadInt8() throws ArchiveException { return readInt(); }
    default boolean loadBoolean() throws ArchiveException { return readBoolean(); }
    default String loadString() throws ArchiveException { return readString(); }
    default double loadDouble() throws ArchiveException { return readDouble(); }
    default Color loadColor() throws ArchiveException { return readColor(); }
    default int loadCount() throws ArchiveException { return readUnsignedShort(); }
}
