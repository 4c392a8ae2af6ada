/*
 * Presents a report view with no content: every area and group getter returns null, group count
 * and depth are zero, isLastRecord and hasData are false, and the object name is empty.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

public class EmptyReportView implements IRCMReportView
{
    private IReportDefinition fields;

    /**
     * Package-private, so only code in this package creates it; the definition is kept in a field.
     */
    EmptyReportView(IReportDefinition fields)
    {
        this.fields = fields;
    }

    public IRCMAreaObject getReportHeader()
    {
        return null;
    }

    public IRCMAreaObject getPageHeader()
    {
        return null;
    }

    public int getGroupCount()
    {
        return 0;
    }

    public int getDepth()
    {
        return 0;
    }

    /**
     * Null for every index; a loop bounded by getGroupCount runs no iterations and never calls it.
     */
    public IRCMGroup getGroupN(int i)
    {
        return null;
    }

    public IRCMAreaObject getDetails()
    {
        return null;
    }

    public IRCMAreaObject getReportFooter()
    {
        return null;
    }

    public IRCMAreaObject getPageFooter()
    {
        return null;
    }

    public boolean isLastRecord()
    {
        return false;
    }

    public boolean hasData()
    {
        return false;
    }

    public String getObjectName()
    {
        return "";
    }
}
