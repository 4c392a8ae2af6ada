/*
 * Provides a cursor over no rows. It reports end of data at once, refuses every move, returns no
 * record, and gives -1 for the position and the count.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class EmptyCursor
implements ICursor
{
    EmptyCursor() {
    }
    
    /**
     * Adding and deleting do nothing, because there is no row to act on.
     */
    public void addNew() {
    }
    
    public void delete() {
    }
    
    public Record getCurrentRecord() {
        return null;
    }
    
    /**
     * -1 means there is no current row.
     */
    public int getCurrentRecordNumber() throws ReportSDKException {
        return -1;
    }
    
    /**
     * Reports the total as known even though getRecordCount returns -1, so callers should check
     * for -1 rather than relying on this flag.
     */
    public boolean getIsTotalRecordKnown() {
        return true;
    }
    
    public int getRecordCount(final FetchedRecordCountInfo fetchedRecordCountInfo) {
        return -1;
    }
    
    public boolean isEOF() throws ReportSDKException {
        return true;
    }
    
    public void moveFirst() throws ReportSDKException {
    }
    
    public void moveLast() throws ReportSDKException {
    }
    
    /**
     * All move methods that return a value give false, and moveFirst and moveLast do nothing, so a
     * loop over this cursor runs zero times.
     */
    public boolean moveNext() throws ReportSDKException {
        return false;
    }
    
    public boolean movePrevious() throws ReportSDKException {
        return false;
    }
    
    public boolean moveTo(final int n) throws ReportSDKException {
        return false;
    }
}
