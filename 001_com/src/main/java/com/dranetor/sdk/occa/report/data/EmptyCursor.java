/*
 * Cursor over no records: every move is ignored or reports failure, isEOF is always true, and
 * there is never a current record.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * An implementation of ICursor with no content.
 */
 class EmptyCursor implements ICursor
{

    public void addNew()
    {
        // no op
    }

    
    public void delete()
    {
        // no op
    }

    
    public Record getCurrentRecord()
    {
        return null;
    }

    
    public int getCurrentRecordNumber()
        throws ReportSDKException
    {
        // -1 marks that no record is current, since there are no records to stand on.
        return -1;
    }

    
    /**
     * The total is reported as known even though getRecordCount returns -1, so this flag alone
     * does not mean a count is available.
     */
    public boolean getIsTotalRecordKnown()
    {
        return true;
    }

    
    public int getRecordCount(FetchedRecordCountInfo info)
    {
        // the record count is not available from this cursor
        return -1;
    }

    
    public boolean isEOF()
        throws ReportSDKException
    {
        return true;
    }

    
    public void moveFirst()
        throws ReportSDKException
    {
        // ignore
    }

    
    public void moveLast()
        throws ReportSDKException
    {
        // ignore
    }

    
    public boolean moveNext()
        throws ReportSDKException
    {
        // False signals that no further record exists, which matches isEOF being true from the
        // start.
        return false;
    }

    
    public boolean movePrevious()
        throws ReportSDKException
    {
        return false;
    }

    
    public boolean moveTo(int index)
        throws ReportSDKException
    {
        return false;
    }
}
