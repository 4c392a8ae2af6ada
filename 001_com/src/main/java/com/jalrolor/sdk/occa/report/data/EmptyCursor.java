/*
 * ICursor with no records: moves and edits do nothing, moves report false, the current record is
 * null, and isEOF is always true.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * A cursor that holds no records.
 */
class EmptyCursor
        implements ICursor
{
    public void addNew()
    {
    }


    public void delete()
    {
    }


    /**
     * Returns -1, not 0, even though getIsTotalRecordKnown reports true, so a caller cannot read
     * the count as zero records.
     */
    public int getRecordCount(FetchedRecordCountInfo info)
    {
        return -1;
    }

    public Record getCurrentRecord()
    {
        return null;
    }


    public int getCurrentRecordNumber()
            throws ReportSDKException
    {
        return -1;
    }


    public boolean getIsTotalRecordKnown()
    {
        return true;
    }


    public boolean isEOF()
            throws ReportSDKException
    {
        return true;
    }


    public void moveFirst()
            throws ReportSDKException
    {
    }


    public void moveLast()
            throws ReportSDKException
    {
    }


    public boolean moveNext()
            throws ReportSDKException
    {
        return false;
    }


    public boolean movePrevious()
            throws ReportSDKException
    {
        return false;
    }


    public boolean moveTo(int i)
            throws ReportSDKException
    {
        return false;
    }

    EmptyCursor()
    {
    }
}
