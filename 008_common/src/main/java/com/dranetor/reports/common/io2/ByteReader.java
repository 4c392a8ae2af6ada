package com.dranetor.reports.common.io2;

/**
 * Interface that readers implement to support the TSLV record format.
 */

public interface ByteReader extends ValueReader
{
    /**
     * RecordReader2 returns the version assumed for headers without one.
     */
    int getRecordIndex();

    /**
     * Method readRecordKey This reads a new record from the archive and leaves it ready for consumption.
     * @param buf receives the record's fields; may be null
     */
    RecordKey readRecordKey(RecordBuffer buf) throws ReaderException;

    /**
     * In RecordReader2 the offset is wrapped as a record key.
     */
    RecordBuffer readRecordAt(int offset) throws ReaderException;

    /**
     * lastRecordID is the key that ends the search; reaching it means the header is missing.
     */
    RecordBuffer seekRecordTo(int headerID, int readerRecordVersion, int lastRecordID)
            throws ReaderException;

    /**
     * Method discardRecord This is used to force the reader to move to beyond the end of the current record. You should use this if you do not want to read the following values.
     */
    void discardRecord() throws ReaderException;

    /**
     * Method getRecordRemaining This returns the number of remaining bytes in the current record.
     * @return The number of bytes remaining to be read from the current state's data part.
     */
    int getRecordRemaining() throws ReaderException;
}
