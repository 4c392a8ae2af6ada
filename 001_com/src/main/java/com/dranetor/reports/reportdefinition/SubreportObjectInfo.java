package com.dranetor.reports.reportdefinition;

/**
 * The editable info of a subreport object: the subreport's name and its re-import settings (the
 * keep/replace option and the file the subreport is re-imported from). The setters only keep the
 * new values; applyChanges writes them into the subreport document and the object's properties.
 */
public class SubreportObjectInfo
{
    /**
     * The re-import settings kept by the info: the option and the file name.
     */
    public static class ReimportInfo
    {
        public ReportReimportInfo.ReimportOption option;

        private String reimportFileName;

        public String getReimportFileName()
        {
            return reimportFileName;
        }
    }

    private final SubreportObject subreport;

    private String subreportName;

    private final ReimportInfo reimportInfo = new ReimportInfo();

    /**
     * Starts from the subreport's current name, file path and re-import option.
     */
    SubreportObjectInfo(SubreportObject subreport)
    {
        this.subreport = subreport;
        SubreportProperties properties = subreport.getSubreportProperties();
        this.subreportName = properties.getName();
        this.reimportInfo.reimportFileName = properties.getFilePath();
        ReportDocument document = subreport.getSubreportDocument();
        this.reimportInfo.option = (document == null)
            ? ReportReimportInfo.ReimportOption.REPLACE
            : document.getReimportInfo().getOption();
    }

    public ReimportInfo getReimportInfo()
    {
        return reimportInfo;
    }

    public String getSubreportName()
    {
        return subreportName;
    }

    void setSubreportName(String subreportName)
    {
        this.subreportName = subreportName;
    }

    void setReimportFileName(String fileName)
    {
        this.reimportInfo.reimportFileName = fileName;
    }

    /**
     * Writes the kept values: the name to the subreport document and the object's properties, the
     * file name to the properties, the option to the document's re-import info.
     */
    void applyChanges()
    {
        SubreportProperties properties = subreport.getSubreportProperties();
        ReportDocument document = subreport.getSubreportDocument();
        if (document != null)
        {
            document.setReportName(subreportName);
            document.getReimportInfo().setOption(reimportInfo.option);
        }
        properties.setName(subreportName);
        properties.setFilePath(reimportInfo.reimportFileName == null ? "" : reimportInfo.reimportFileName);
    }
}
