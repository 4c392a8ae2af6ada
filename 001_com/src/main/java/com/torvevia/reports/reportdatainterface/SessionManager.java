/*
 * Public entry point that opens a data-access session for a report document with the given
 * options.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.reportdefinition.ReportDocument;

public class SessionManager
{
    public static IDataAccessSession CreateDataAccessSession(ReportDocument rd, SessionOptions options)
    {
        return DataAccessSession.create(rd, options);
    }
}
