/*
 * Sets the report's multi-column settings, first changing the report kind when needed. prepare
 * remembers the current MultiColumnInfo. When the report's kind value is 0, it also creates and
 * prepares a nested ChangeReportKindCommand. redo runs that nested command before storing the new
 * info, and undo restores the old info before undoing the nested command, the reverse order. Kind
 * values 1 and 2 need no nested command, and any other value trips an assertion.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.ReportKind;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class SetMultiColumnInfoCommand extends ReportCommand
{

    public static SetMultiColumnInfoCommand create(ReportDocument reportdocument, MultiColumnInfo multicolumninfo) throws InvalidArgumentException
    {
        if(logger.isEnabled(logLevel))
        {
            Object aobj[] = {
                "MultiColumnInfo=" + multicolumninfo
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportdocument, aobj);
        }

        SetMultiColumnInfoCommand setmulticolumninfocommand;
        // A null document or null info is both asserted on and rejected with
        // InvalidArgumentException.
        if(reportdocument == null || multicolumninfo == null)
        {
            CrystalAssert.assertTrue(false);
            throw new InvalidArgumentException();
        }
        setmulticolumninfocommand = new SetMultiColumnInfoCommand(reportdocument, multicolumninfo);

        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, setmulticolumninfocommand, false, reportdocument, null);
        }

        return setmulticolumninfocommand;
    }

    /**
     * Package-private, so code in this package can build the command directly, skipping the
     * logging and null checks in create.
     */
    SetMultiColumnInfoCommand(ReportDocument reportdocument, MultiColumnInfo multicolumninfo)
    {
        super(reportdocument, commandName);
        originalInfo_ = null;
        changeKindCommand_ = null;
        newInfo_ = multicolumninfo;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        // originalInfo_ holds the object getMultiColumnInfo returns, and undo sets that object
        // back.
        originalInfo_ = reportcontext.getMultiColumnInfo();

        // A report of kind 0 has to change its kind before it can take multi-column settings
        // The report kind is the layout kind the report header stores: code 0 columnar, 1 mailing
        // label, 2 multi-column (ReportDefinition keeps objects inside the section for codes 1 and
        // 2, as the com.dranetor ReportDefinition does for its mailingLabel and multiColumn kinds).
        // The jalrolor ReportKind names these codes standard, template and subreport.
        switch(reportcontext.getReportKind().value())
        {
        // For kind value 0 the nested command, targeting ReportKind.subreportReportKind, is
        // prepared now, while the report still has its old kind. Its own preparation therefore
        // runs before anything is changed.
        case 0:
            changeKindCommand_ = ChangeReportKindCommand.createCommand(getReportDocument(), ReportKind.subreportReportKind);
            changeKindCommand_.prepare();
            break;
        case 1:
            break;

        case 2:
            break;

        // Kind values other than 0, 1 and 2 are flagged by an assertion and leave
        // changeKindCommand_ null.
        default:
            CrystalAssert.assertWithMessage(false, "Not handled");
            break;
        }
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());

        // The kind change is applied first, so the new info is stored into a report that already
        // has its new kind. The field is null when prepare found no change was needed.
        if(changeKindCommand_ != null)
            changeKindCommand_.perform();
        ReportDefinition reportcontext = getCurrentReportDefinition();
        reportcontext.setMultiColumnInfo(newInfo_);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        reportcontext.setMultiColumnInfo(originalInfo_);
        // The info is restored before the kind is put back, which mirrors the order in redo.
        if(changeKindCommand_ != null)
            changeKindCommand_.undo();

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }

    private MultiColumnInfo newInfo_;
    private MultiColumnInfo originalInfo_;
    /**
     * Set only when prepare saw kind value 0; redo and undo use it only when it is non-null.
     */
    private ReportCommand changeKindCommand_;
    private static String commandName = "SetMultiColumnInfoCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

}
