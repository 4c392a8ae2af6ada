/*
 * Opens a data-access session over one report document. Creation clamps the requested lowest group
 * level to the report's level count, then builds the metadata from the adjusted options. Every
 * result set is created from that same document, metadata and options. The adjusted options and
 * metadata stay fixed for the session's lifetime, and dispose has nothing to release.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.formatter.datarecordformatter.DataRecordFormatterUtils;
import com.dranetor.reports.reportdefinition.ReportDocument;

class DataAccessSession implements IDataAccessSession
{
    private final ReportDocument reportDocument;
    private final SessionOptions sessionOptions;
    private final MetaData metaData;

    static IDataAccessSession create(ReportDocument rd, SessionOptions options)
    {
        return new DataAccessSession(rd, options);
    }

    /**
     * A request of ALL_LEVELS or one outside 0..n-1 becomes n-1. With 3 levels, 5 or -1 gives 2
     * while 1 stays 1; with 0 levels every request gives -1.
     */
    private static SessionOptions adjustLowestGroupLevel(ReportDocument rd, SessionOptions options)
    {
        SessionOptions nso = null;
        int nGroupLevels = DataRecordFormatterUtils.getLevelCount(rd.getReportDefinition(),
                                                           options.respectSectionAreaVisibility);
        int lowestGroupLevel = options.lowestGroupLevel;
        if (lowestGroupLevel == ReportDataInterface.ALL_LEVELS)
        {
            lowestGroupLevel = nGroupLevels - 1;
        }
        else if (lowestGroupLevel < 0 || lowestGroupLevel >= nGroupLevels)
        {
            lowestGroupLevel = nGroupLevels - 1;
        }
        nso = options.updateLowestGroupLevel(lowestGroupLevel);
        return nso;
    }

    private DataAccessSession(ReportDocument rd, SessionOptions options)
    {
        this.reportDocument = rd;
        // This must run before MetaData.create, which receives the clamped options rather than the
        // caller's.
        this.sessionOptions = adjustLowestGroupLevel(this.reportDocument, options);
        this.metaData = MetaData.create(this.reportDocument, this.sessionOptions);
    }

    public IMetaData getMetaData()
    {
        return this.metaData;
    }

    public IResultSet getResultSet(ResultSetOptions rso) throws ReportDataInterfaceException
    {
        return ReportResultSet.create(this.reportDocument, this.metaData, rso, this.sessionOptions);
    }

    public void dispose() { }
}
