/*
 * Sets a report's multi-column layout information as a command that can be reversed. prepare saves
 * the current MultiColumnInfo and, if the report kind has value 0, creates and prepares a nested
 * command that switches the kind to multi-column. redo runs that nested command first and then
 * sets the new info. undo works in the opposite order, restoring the saved info before undoing the
 * nested command. The nested command is driven directly through its prepare, redo and undo, so it
 * is only applied and reversed as part of this one.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetMultiColumnInfoCommand extends ReportCommand
{
    /**
     * New info from create, set again on every redo.
     */
    private MultiColumnInfo info;
    /**
     * Info read in prepare and put back by undo.
     */
    private MultiColumnInfo previousInfo;

    /**
     * Null unless prepare found report kind value 0; when set, it is redone and undone together
     * with this command.
     */
    private ReportCommand changeKindCommand;

    private static final String commandName = "SetMultiColumnInfoCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    static public SetMultiColumnInfoCommand create(ReportDocument reportDocument, MultiColumnInfo info)
    {

        // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "MultiColumnInfo=" + info,
            };

            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }
        assert reportDocument != null &&
                        info != null;


        ///////// create the command
        SetMultiColumnInfoCommand command = new SetMultiColumnInfoCommand(reportDocument, info);

        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    /**
     * Package-private, so code in this package can construct the command without the logging in
     * create.
     */
    SetMultiColumnInfoCommand(ReportDocument reportDocument, MultiColumnInfo info)
    {
        super(reportDocument, commandName);
        this.info = info;
    }

    @Override
    protected void prepare()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // remember the old state of the object so it can be undone
        ReportDefinitionModel reportDef = getReportDefinition();
        previousInfo = reportDef.getMultiColumnInfo();

        //for report kind 0, change the report kind to multi-column first.
        ReportKind kind = reportDef.getReportKind();
        // Kind values 1 and 2 need no kind change; any other value raises an assertion failure and
        // leaves no nested command.
        switch( kind.value())
        {
        case 0:
            // Created and prepared here, so it records the report kind before redo changes it.
            changeKindCommand = ChangeReportKindCommand.create(getDocument(), ReportKind.multiColumn);
            changeKindCommand.prepare();
            break;
        case 1:
        case 2:
            break;
        default:
            CrystalAssert.ASSERT(false, "Not handled");
            break;
            }// end switch

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger,logLevel, commandName, this, true, getDocument());
        }

        // The kind is switched before the info is set, so the info lands on a multi-column report.
        if(changeKindCommand != null)
        {
            changeKindCommand.redo();
        }
        ReportDefinitionModel reportDef = getReportDefinition();
        reportDef.setMultiColumnInfo(info);

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger,logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        // Restore the columns info
        getReportDefinition().setMultiColumnInfo(previousInfo);
        //undo changeKindCommand if any.
        if(changeKindCommand != null)
        {
            // Runs after the info is restored, the reverse of redo's order, so the report kind is
            // put back last.
            changeKindCommand.undo();
        }

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

}
