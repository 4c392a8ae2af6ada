/*
 * Undoable command that changes a subreport object's report name, on-demand flag and reimport
 * option together. create checks the inputs and rejects an UNSPECIFIED reimport option. It then
 * calls checkTargetExists, which also refuses a new name already used by another subreport in the
 * document. prepare records the three current values. redo and undo both go through
 * applyReportInfo, which writes the name and option onto the subreport's own report document and
 * the flag onto the object.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class SetSubreportObjectInfoCommand extends ChangeObjectCommand
{
    /** 
     * constructor
     */
    public SetSubreportObjectInfoCommand(ReportDocument reportDocument,
        SubreportObject targetObject, String name, boolean onDemand, ReportReimportInfo.ReimportOption reimportOption)
    {
        super(reportDocument, "SetSubreportObjectInfoCommand", targetObject);
        this.newFlag = onDemand;
        this.newReportName = name;
        this.newReimportOption = reimportOption;
    }

    /**
     * Command creator
     */
    public static ReportCommand create(
            ReportDocument reportDocument,
            SubreportObject targetObject,
            String name,
            boolean onDemand,
            ReportReimportInfo.ReimportOption reimportOption)
        throws InvalidArgumentException
    {
        // validate inputs
        ChangeObjectCommand rc;
        // A null or empty name fails, as does an UNSPECIFIED reimport option; for example, a name
        // of length 0 throws before any command is built.
        if (reportDocument == null || targetObject == null || name == null || name.length()==0 ||
        		reimportOption == ReportReimportInfo.ReimportOption.UNSPECIFIED)
            throw new InvalidArgumentException();
        rc = new SetSubreportObjectInfoCommand(reportDocument, targetObject, name, onDemand, reimportOption);
        // The duplicate-name check runs before the caller receives the command.
        rc.checkTargetExists();
        return rc;
    }

    /**
     * Command creator
     */
    public static ReportCommand create(
        ReportDocument reportDocument,
        SubreportObject targetObject,
        String reportName,
        boolean onDemand) throws InvalidArgumentException
    {
        // An empty name is not checked here; the delegated create rejects it.
        if (reportDocument == null || targetObject == null || reportName == null )
        {
            throw new InvalidArgumentException(); 
        }

        return create(reportDocument,
            targetObject, 
            reportName,
            onDemand,
            targetObject.getReportDocument().getReimportInfo().option);
    }
    
    /**
     * check to make sure that the new name doesn't already exist
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        // make sure we're ok
        super.checkTargetExists();

        // see if the subreport already exists
        ReportDocument reportDocument = getReportDocument();
        SubreportObject so = (SubreportObject)getReportObject();
        // Keeping the current name is allowed; only a changed name is looked up, so renaming A to
        // A passes even though a subreport named A exists.
        if (!this.newReportName.equals(so.getSubreportName()))
        {
            // see if this subreport name exists (yet)
            if (reportDocument.findSubreportDocumentByName(newReportName) != null)
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportNameIsDuplicate", newReportName);
            }
        }
    }

    @Override
    public boolean canExecute()
    {
        return true;
    }

    /** 
     * save the original subreport info
     */
    @Override
    protected void prepare() throws CrystalException
    {
        SubreportObject targetObject = (SubreportObject)getReportObject();
        this.originalReportName = targetObject.getSubreportName();
        this.originalFlag = targetObject.isOnDemand();
        // Read from the subreport's own report document, the same place applyReportInfo writes it.
        this.originalReimportOption = targetObject.getReportDocument().getReimportInfo().option;
    }

    @Override
    protected void redo() throws CrystalException
    {
        this.applyReportInfo(this.newReportName, this.newFlag, this.newReimportOption);
    }

    @Override
    protected void undo() throws CrystalException
    {
        this.applyReportInfo(this.originalReportName, this.originalFlag, this.originalReimportOption);
    }

    private void applyReportInfo(String name, boolean flag, ReportReimportInfo.ReimportOption reimportOption)
    {
        SubreportObject so = (SubreportObject)getReportObject();
        // The name and reimport option go to the subreport's document, while the on-demand flag is
        // set on the object itself.
        so.getReportDocument().setReportName(name);
        so.setOnDemand(flag);
        so.getReportDocument().getReimportInfo().option = reimportOption;
    }

    private String originalReportName;
    private boolean originalFlag;
    private ReportReimportInfo.ReimportOption originalReimportOption;
    private String newReportName;
    private boolean newFlag;
    private ReportReimportInfo.ReimportOption newReimportOption;
}
