package com.dranetor.reports.common.archive;

import java.awt.Color;
import java.util.Map;

/**
 * Writes a record archive: records hold named fields and nested records and collections. The
 * named forms are the ones every archive format (binary, tab separated, XML) can write.
 */
public interface IOutputRecordArchive {

    int getDefaultSchema();

    void close() throws ArchiveException;

    void startRecord(RecordType type, int objectId, int schema, int lenSize) throws ArchiveException;

    void endRecord() throws ArchiveException;

    void startCollection(RecordType type, int elementCount, int schema) throws ArchiveException;

    void endCollection() throws ArchiveException;

    void storeString(String name, String value) throws ArchiveException;

    void storeInt8s(String name, int value) throws ArchiveException;

    void storeInt8u(String name, int value) throws ArchiveException;

    void storeInt16s(String name, int value) throws ArchiveException;

    void storeInt16u(String name, int value) throws ArchiveException;

    void storeInt32(String name, int value) throws ArchiveException;

    void storeInt64(String name, long value) throws ArchiveException;

    void storeDouble(String name, double value) throws ArchiveException;

    void storeBoolean(String name, boolean value) throws ArchiveException;

    void storeBinary(String name, byte[] value) throws ArchiveException;

    /**
     * Writes an enum value; enumToTextMap gives its text where the format stores text.
     */
    void storeEnum(String name, int value, Map enumToTextMap) throws ArchiveException;

    /**
     * Writes a value object; getIdForObject gives the id of objects stored by reference.
     */
    void storeValue(String name, Object value, IGetIdForObject getIdForObject) throws ArchiveException;

    void storeInt16Compressed(String name, int value) throws ArchiveException;

    void storeInt32Compressed(String name, int value) throws ArchiveException;

    void storeColour(String name, Color colour) throws ArchiveException;
}
