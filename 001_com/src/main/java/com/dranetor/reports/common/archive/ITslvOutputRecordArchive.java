package com.dranetor.reports.common.archive;

/**
 * Writes the binary (type, schema, length, value) record archive of a report: named and unnamed
 * fields in nested records.
 */
public interface ITslvOutputRecordArchive extends IOutputArchive, IOutputRecordArchive {

    void setAlwaysWriteSchema(boolean newValue);

    boolean getAlwaysWriteSchema();

    boolean getWriteStringsUsingEnhancedFormat();

    void setUseSimpleEncryption(boolean newValue);

    boolean getUseSimpleEncryption();

    boolean getWriteObjectIDs();

    void setWriteObjectIDs(boolean value);

    boolean get32bitEnums();

    void set32bitEnums(boolean value);

    boolean getAllowShortLengthFields();

    void setAllowShortLengthFields(boolean value);

    /**
     * Starts a record without a record type of its own.
     */
    void startRecord(int objectId, int schema, int lenSize) throws ArchiveException;

    /**
     * Writes a value object without a field name.
     */
    void storeValue(Object value, IGetIdForObject getIdForObject) throws ArchiveException;
}
