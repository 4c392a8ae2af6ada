/*
 * Holds one flag saying whether the total record count is known; it starts as true until
 * setIsTotalRecordsKnown changes it.
 */
package com.jalrolor.sdk.occa.report.data;

public class FetchedRecordCountInfo
{
    private boolean m_bIsTotalRecordsKnown = true;

    public boolean isTotalRecordsKnown()
    {
        return this.m_bIsTotalRecordsKnown;
    }

    public void setIsTotalRecordsKnown(boolean value)
    {
        this.m_bIsTotalRecordsKnown = value;
    }
}
