/*
 * Declares the writers for the unnamed fields of the current record. The fields carry no names, so
 * a reader must load them with the matching IInputArchive methods in the same order they were
 * stored.
 */
package com.dranetor.reports.common.archive;

import java.awt.Color;

/**
 * Writes unnamed fields into the current record.
 */
public interface IOutputArchive {

    /**
     * Read back with IInputArchive.loadString, or passed over with skipString when the reader does
     * not need the value.
     */
    void storeString(String value) throws ArchiveException;

    void storeInt8s(int value) throws ArchiveException;

    void storeInt8u(int value) throws ArchiveException;

    void storeInt16s(int value) throws ArchiveException;

    void storeInt16u(int value) throws ArchiveException;

    void storeInt32(int value) throws ArchiveException;

    void storeInt64(long value) throws ArchiveException;

    void storeDouble(double value) throws ArchiveException;

    void storeBoolean(boolean value) throws ArchiveException;

    void storeInt16Compressed(int value) throws ArchiveException;

    void storeInt32Compressed(int value) throws ArchiveException;

    /**
     * Writes the bytes as they are, without a length.
     */
    void storeBlock(byte[] value) throws ArchiveException;

    void storeEnum(int value) throws ArchiveException;

    void storeColour(Color colour) throws ArchiveException;
}
