/*
 * Undoable interactive sort command. Its redo calls addGroupSort on the report's interactive sort
 * manager with the object name and sort index, and its undo calls removeGroupSort for that name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AddInteractiveRecordSortCommand extends AddInteractiveSortCommand
{
    private static String commandName = "AddInteractiveRecordSortCommand";
    private static Logger logger32 = LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);
    private final int sortIndex;

    public static Command create(ReportDocument report, String rptObjectName, int sortIndex) throws InvalidArgumentException
    {
        // Entry logging comes before the argument checks, so even rejected calls leave a log
        // record.
        if (logger32.isEnabled(logLevel))
        {
            Object[] args = {"rptObjectName=" + rptObjectName, "sortIndex=" + sortIndex};
            CommandLogHelper.logCreateCommand(logger32, logLevel, commandName, null, true, report, args);
        }

        // report and rptObjectName must be non-null, and sortIndex must be at least zero.
        if ((report == null) || (rptObjectName == null) || (sortIndex < 0))
        {
            throw new InvalidArgumentException();
        }
        Command result = new AddInteractiveRecordSortCommand(report, rptObjectName, sortIndex);

        // Reached only after construction succeeds; logs the resulting command.
        if (logger32.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger32, logLevel, commandName, result, false, report, null);
        }
        return result;
    }

    private AddInteractiveRecordSortCommand(ReportDocument report, String rptObjectName, int sortIndex)
    {
        super(report, commandName, logger32, rptObjectName);
        // Stored as final, so every redo applies the same index.
        this.sortIndex = sortIndex;
    }

    @Override
    protected void applySort() throws CrystalException
    {
        this.sortManager.addGroupSort(this.objectName, this.sortIndex);
    }

    @Override
    protected void removeSort() throws CrystalException
    {
        // Removal is keyed by object name only.
        this.sortManager.removeGroupSort(this.objectName);
    }
}
