/*
 * Undoable interactive sort command. Its redo calls addDetailSort on the report's interactive sort
 * manager with the object name and sort index, and its undo calls removeDetailSort for that name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AddInteractiveGroupSummarySortCommand extends AddInteractiveSortCommand
{
    private static String commandName = "AddInteractiveGroupSummarySortCommand";
    private static Logger logger31 = LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);
    private final int sortIndex;

    public static Command create(ReportDocument report, String rptObjectName, int sortIndex) throws InvalidArgumentException
    {
        // Logging happens before validation, so the arguments of a call that then fails are still
        // logged.
        if (logger31.isEnabled(logLevel))
        {
            Object[] args = {"rptObjectName=" + rptObjectName, "groupSummarySortIndex=" + sortIndex};
            CommandLogHelper.logCreateCommand(logger31, logLevel, commandName, null, true, report, args);
        }

        // Index zero is accepted; a negative index, a null report or a null name throws
        // InvalidArgumentException.
        if ((report == null) || (rptObjectName == null) || (sortIndex < 0))
        {
            throw new InvalidArgumentException();
        }

        Command result = new AddInteractiveGroupSummarySortCommand(report, rptObjectName, sortIndex);

        // The second log call passes the new command and no arguments, which marks the end of
        // creation.
        if (logger31.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger31, logLevel, commandName, result, false, report, null);
        }
        return result;
    }

    private AddInteractiveGroupSummarySortCommand(ReportDocument report, String rptObjectName, int sortIndex)
    {
        super(report, commandName, logger31, rptObjectName);
        this.sortIndex = sortIndex;
    }

    @Override
    protected void applySort() throws CrystalException
    {
        this.sortManager.addDetailSort(this.objectName, this.sortIndex);
    }

    @Override
    protected void removeSort() throws CrystalException
    {
        // Only the object name identifies the sort to remove; sortIndex is not passed.
        this.sortManager.removeDetailSort(this.objectName);
    }
}
