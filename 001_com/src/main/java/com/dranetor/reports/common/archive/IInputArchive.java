package com.dranetor.reports.common.archive;

import java.awt.Color;

/**
 * Reads the unnamed fields of the current record, in the order they were stored.
 */
public interface IInputArchive {

    String loadString() throws ArchiveException;

    void skipString() throws ArchiveException;

    int loadInt8s() throws ArchiveException;

    int loadInt8u() throws ArchiveException;

    int loadInt16s() throws ArchiveException;

    int loadInt16u() throws ArchiveException;

    int loadInt32() throws ArchiveException;

    long loadInt64() throws ArchiveException;

    double loadDouble() throws ArchiveException;

    boolean loadBoolean() throws ArchiveException;

    int loadInt16Compressed() throws ArchiveException;

    int loadInt32Compressed() throws ArchiveException;

    /**
     * Reads bytecount raw bytes.
     */
    byte[] loadBlock(int bytecount) throws ArchiveException;

    int loadEnum() throws ArchiveException;

    Color loadColour() throws ArchiveException;
}
