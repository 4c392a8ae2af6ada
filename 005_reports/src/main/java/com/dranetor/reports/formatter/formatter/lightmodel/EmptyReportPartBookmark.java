/*
 * Supplies a bookmark for a report part that has no target. The report URI, object name and data
 * context all come back as null, so callers must treat each of them as absent.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;

public class EmptyReportPartBookmark implements IFCMReportPartBookmark {
    @Override // com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark
    public String getReportURI() {
        return null;
    }

    @Override // com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark
    public String getObjectName() {
        return null;
    }

    @Override // com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark
    public String getDataContext() {
        return null;
    }
}
