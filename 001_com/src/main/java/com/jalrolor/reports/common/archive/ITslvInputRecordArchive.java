package com.jalrolor.reports.common.archive;

/**
 * Defines input related methods specific to TSLV records.
 */
public interface ITslvInputRecordArchive extends IInputArchive {
    /**
     * Retrieve the current record hierarchy depth.
     *
     * @return Record depth.
     */
    public int getRecordDepth();

    /**
     * Read information for a new record. A call to endRecord has to be performed for each readRecord call. Continues in
     * the current record.
     *
     * @return the RecordInfo.
     */
    public RecordInfo readRecordInfo(int rKey)
            throws ArchiveException;

    /**
     * Read the type of the next record in the Archive.
     *
     * @return RecordType of the next record.
     */
    public RecordType readRecordType(RecordInfo info)
            throws ArchiveException;

    /**
     * Read the type of the next record in the Archive.
     *
     * @return RecordType of the next record.
     */
    public RecordType readRecordTypeAt(RecordInfo info, int rKey)
            throws ArchiveException;

    /**
     * Read information for the next record in the Archive.
     *
     * @return RecordInfo for the next record.
     */
    public RecordInfo readRecordInfoAt(int rKey, int offset, int size)
            throws ArchiveException;

    /**
     * Close the current record that was started by a call to readRecordInfo.
     */
    public void endRecord()
            throws ArchiveException;

    /**
     * Read the size of the record.
     */
    public int readRecordSize()
            throws ArchiveException;

    /**
     * Number of body bytes of the current record not read yet; 0 once the end is reached.
     */
    public int getNBytesLeftInRecord()
            throws ArchiveException;

    /** The form callers use for getNBytesLeftInRecord. */
    default int getRemainingRecordLength() throws ArchiveException {
        return getNBytesLeftInRecord();
    }

    /** The form callers use for readRecordInfoAt. */
    default RecordInfo startRecord(int rKey, int offset, int size) throws ArchiveException {
        return readRecordInfoAt(rKey, offset, size);
    }
}
