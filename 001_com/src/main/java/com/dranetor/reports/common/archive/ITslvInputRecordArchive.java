package com.dranetor.reports.common.archive;

/**
 * Reads the binary (type, schema, length, value) record archive of a report: named and unnamed
 * fields, and records looked up by type.
 */
public interface ITslvInputRecordArchive extends IInputArchive, IInputRecordArchive {

    boolean getUseSimpleEncryption();

    boolean getReadStringsUsingEnhancedFormat();

    boolean getReadObjectIDs();

    void setReadObjectIDs(boolean readObjectIDs);

    boolean get32bitEnums();

    void set32bitEnums(boolean use32bit);

    /**
     * Reads the header of the next record, accepting schemas up to maxSchema.
     */
    RecordType loadAnyRecord(RecordInfo info, int maxSchema) throws ArchiveException;

    /**
     * Reads the next record, which must have the given type.
     */
    RecordInfo loadRecord(int recordType) throws ArchiveException;

    /**
     * Reads the next record, which must have the given type and a schema of at most maxSchema.
     * The length-field size is taken from the record header, so lenSize (the writer's
     * startRecord argument that callers pass on) is not used here.
     */
    default RecordInfo loadRecord(int recordType, int maxSchema, int lenSize) throws ArchiveException {
        RecordInfo info = loadRecord(recordType);
        if (info.schemaVersion > maxSchema) {
            throw new BadSchemaException("JRC00001508", "", com.dranetor.reports.common.CommonResources.getFactory(), "BadSchema");
        }
        return info;
    }

    /**
     * Skips records until one of recordType is found; returns null when stopRecordType comes
     * first.
     */
    RecordInfo loadNextRecord(RecordType recordType, int maxVersionToRead, RecordType stopRecordType) throws ArchiveException;

    RecordInfo loadNextRecord(int recordType, int maxVersionToRead, int stopRecordType) throws ArchiveException;

    int getNBytesLeftInRecord() throws ArchiveException;
}
