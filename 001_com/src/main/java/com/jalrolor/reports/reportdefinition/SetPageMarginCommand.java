/*
 * Sets the page margins and the margins auto-update flag together as one undoable command. create
 * validates the margins and builds the command. prepare records the current margins and flag from
 * the report definition, redo writes the new pair, and undo writes back the recorded pair. prepare
 * has to run before undo, because the recorded values start as null and false.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class SetPageMarginCommand extends ReportCommand
{

    /**
     * The constructor is private, so create, which does the validation, is the only way to obtain
     * the command.
     */
    private SetPageMarginCommand(ReportDocument reportdocument, Margins margins1, boolean flag)
    {
        super(reportdocument, "SetPageMarginCommand");
        margins = null;
        originalMargins = null;
        autoUpdate = false;
        originalAutoUpdate = false;
        margins = margins1;
        autoUpdate = flag;
    }

    public static Command create(ReportDocument reportdocument, Margins margins1, boolean flag) throws InvalidArgumentException
    {
        if(logger.isEnabled(logLevel))
        {
            // Because this entry is written before the null check, null margins are logged as the
            // text null rather than through toString.
            Object aobj[] = {
                "margins_=" + (margins1 != null ? CommandLogHelper.quote(margins1.toString()) : "null"), "autoUpdate_=" + flag
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, "SetPageMarginCommand", null, true, reportdocument, aobj);
        }

        if(reportdocument == null || margins1 == null)
        {
            throw new InvalidArgumentException();
        }
        // Any negative side is rejected unless the whole object equals Margins.defaultMargins, so
        // that constant is accepted even if it holds negative values. For example, left -1 with
        // the other sides 0 fails unless those margins equal the default.
        if((margins1.getLeft() < 0 || margins1.getRight() < 0 || margins1.getTop() < 0 || margins1.getBottom() < 0) && !Margins.defaultMargins.equals(margins1))
        {
            throw new InvalidArgumentException();
        }
        SetPageMarginCommand setpagemargincommand = new SetPageMarginCommand(reportdocument, margins1, flag);

        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, "SetPageMarginCommand", setpagemargincommand, false, reportdocument, null);
        }

        return setpagemargincommand;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, "SetPageMarginCommand", this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        // Both values come from whichever report definition is current at prepare time, and undo
        // writes exactly these back.
        originalMargins = reportcontext.getPageMargins();
        originalAutoUpdate = reportcontext.isMarginsAutoUpdate();

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, "SetPageMarginCommand", this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, "SetPageMarginCommand", this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        // The margins are set before the auto-update flag, and undo restores them in the same
        // order.
        reportcontext.setPageMargins(margins);
        reportcontext.setMarginsAutoUpdate(autoUpdate);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, "SetPageMarginCommand", this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, "SetPageMarginCommand", this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        reportcontext.setPageMargins(originalMargins);
        reportcontext.setMarginsAutoUpdate(originalAutoUpdate);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, "SetPageMarginCommand", this, false, getReportDocument());
    }

    private static final String COMMAND_NAME = "SetPageMarginCommand";
    private Margins margins;
    private Margins originalMargins;
    private boolean autoUpdate;
    private boolean originalAutoUpdate;
    /**
     * The logger name uses the literal command name in the same ReportCommand child pattern as the
     * other commands.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand.SetPageMarginCommand");

}
