package com.jalrolor.reports.common.archive;

/**
 * Defines output related methods specific to TSLV records.
 */
public interface ITslvOutputRecordArchive extends IOutputArchive {
    /**
     * Retrieve the current record hierarchy depth.
     *
     * @return Record depth.
     */
    public int getRecordDepth();

    /**
     * Start writing a record with a specified record info.
     */
    public void writeRecordInfo(int recordId, int size, int objectRefListSize)
            throws ArchiveException;

    /**
     * Close writing a record that was started by a call to writeRecordInfo().
     */
    public void endRecord()
            throws ArchiveException;

    /** The form callers use for writeRecordInfo. */
    default void startRecord(int recordId, int size, int objectRefListSize) throws ArchiveException {
        writeRecordInfo(recordId, size, objectRefListSize);
    }
}
