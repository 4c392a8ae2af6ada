package com.dranetor.reports.common.archive;

import java.awt.Color;
import java.util.Map;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * Reads a record archive: records hold named fields and nested records and collections. The
 * named forms are the ones every archive format (binary, tab separated, XML) can answer.
 */
public interface IInputRecordArchive {

    int getDefaultSchema();

    void close() throws ArchiveException;

    /**
     * Reads the header of the next record into recordInfo and returns its type; skipRestOfRecord
     * closes it.
     */
    RecordType loadAnyRecord(RecordInfo recordInfo) throws ArchiveException;

    /**
     * Reads the next record, which must be of the given type.
     */
    RecordInfo loadRecord(RecordType recordType) throws ArchiveException;

    void skipRestOfRecord() throws ArchiveException;

    /**
     * Opens a collection of the given type and returns its element count.
     */
    int loadCollection(RecordType collectionType) throws ArchiveException;

    void skipRestOfCollection() throws ArchiveException;

    CrystalValue loadValue(String name, IGetObjectForId objectRegistry) throws ArchiveException;

    String loadString(String name) throws ArchiveException;

    int loadInt8s(String name) throws ArchiveException;

    int loadInt8u(String name) throws ArchiveException;

    int loadInt16s(String name) throws ArchiveException;

    int loadInt16u(String name) throws ArchiveException;

    int loadInt32(String name) throws ArchiveException;

    long loadInt64(String name) throws ArchiveException;

    double loadDouble(String name) throws ArchiveException;

    boolean loadBoolean(String name) throws ArchiveException;

    byte[] loadBinary(String name) throws ArchiveException;

    /**
     * Reads an enum value; enumValues maps the stored text back to the value where the format
     * stores text.
     */
    int loadEnum(String name, Map enumValues) throws ArchiveException;

    int loadInt16Compressed(String name) throws ArchiveException;

    int loadInt32Compressed(String name) throws ArchiveException;

    Color loadColour(String name) throws ArchiveException;
}
