/*
 * Carries one flag saying whether the total record count is known; the flag starts as true.
 */
package com.dranetor.sdk.occa.report.data;

public class FetchedRecordCountInfo
{


    private boolean totalRecordsKnown = true;
    public boolean isTotalRecordsKnown()
    {
        return totalRecordsKnown;
    }
    public void setIsTotalRecordsKnown(boolean totalRecordsKnown)
    {
        this.totalRecordsKnown = totalRecordsKnown;
    }
}
