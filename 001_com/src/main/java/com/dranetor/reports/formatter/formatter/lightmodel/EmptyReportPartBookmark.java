/*
 * Stands in as a report part bookmark that carries nothing: each of its three getters returns
 * null, so callers must handle missing values.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;

/**
 * This is an empty implementation of the IFCMReportPartBookmark.
 */
class EmptyReportPartBookmark implements IFCMReportPartBookmark
{

    public String getDataContext()
    {
        return null;
    }

    public String getObjectName()
    {
        return null;
    }

    public String getReportURI()
    {
        return null;
    }

}
