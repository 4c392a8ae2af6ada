package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * A cursor over a set of records.
 */
public interface ICursor {

    /**
     * Adds a new record to this cursor.
     * @throws ReportSDKException
     */
    void addNew() throws ReportSDKException;

    /**
     * Deletes the current record from this cursor.
     * @throws ReportSDKException
     */
    void delete() throws ReportSDKException;

    /**
     * Returns the current record of this cursor.
     * @return returns the current record of this cursor.
     * @throws ReportSDKException
     */
    Record getCurrentRecord() throws ReportSDKException;

    /**
     * Returns the current record number of this cursor.
     * @return returns the current record number of this cursor.
     * @throws ReportSDKException
     */
    int getCurrentRecordNumber() throws ReportSDKException;

    /**
     * Returns true if the total number of records is known, false otherwise.
     * @return returns true if the total number of records is known.
     * @throws ReportSDKException
     */
    boolean getIsTotalRecordKnown() throws ReportSDKException;

    /**
     * Returns the total number of records in this cursor.
     * @return Total number of records in this cursor.
     * @throws ReportSDKException
     */
     int getRecordCount(FetchedRecordCountInfo fetchedRecordCountInfo) throws ReportSDKException;

    /**
     * Returns true if the current position is past the end of the cursor.
     * @return returns true if the current position is past the end of the cursor.
     * @throws ReportSDKException
     */
     boolean isEOF() throws ReportSDKException;

    /**
     * Moves to the first record of this cursor.
     * @throws ReportSDKException
     */
     void moveFirst() throws ReportSDKException;

    /**
     * Moves to the last record of this cursor.
     * @throws ReportSDKException
     */
     void moveLast() throws ReportSDKException;

    /**
     * Moves to the next record of this cursor.
     * @throws ReportSDKException
     */
     boolean moveNext() throws ReportSDKException;

    /**
     * Moves to the previous record of this cursor.
     * @throws ReportSDKException
     */
    boolean movePrevious() throws ReportSDKException;

    /**
     * Moves to the absolute record position requested of this cursor.
     * @param nRecordNumber record position to move to.
     * @throws ReportSDKException
     */
     boolean moveTo(int nRecordNumber) throws ReportSDKException;
}
