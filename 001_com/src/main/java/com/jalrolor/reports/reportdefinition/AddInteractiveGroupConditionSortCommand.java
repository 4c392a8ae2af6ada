/*
 * Undoable interactive sort command. Its redo calls addRecordSort on the report's interactive sort
 * manager with the object name and group index, and its undo calls removeRecordSort for that name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AddInteractiveGroupConditionSortCommand extends AddInteractiveSortCommand
{
    private static String commandName = "AddInteractiveGroupConditionSortCommand";
    private static Logger logger30 = LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);
    private final int groupIndex;

    public static Command create(ReportDocument report, String rptObjectName, int groupN) throws InvalidArgumentException
    {
        // The entry log is written before the argument checks, so rejected calls are still logged
        // with their arguments.
        if (logger30.isEnabled(logLevel))
        {
            Object[] args = {"rptObjectName=" + rptObjectName, "groupN=" + groupN};
            CommandLogHelper.logCreateCommand(logger30, logLevel, commandName, null, true, report, args);
        }

        // A negative group index, a null report or a null object name is rejected; zero is
        // accepted.
        if ((report == null) || (rptObjectName == null) || (groupN < 0))
        {
            throw new InvalidArgumentException();
        }
        Command result = new AddInteractiveGroupConditionSortCommand(report, rptObjectName, groupN);

        // The exit log records the created command and is reached only when creation succeeds.
        if (logger30.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger30, logLevel, commandName, result, false, report, null);
        }
        return result;
    }

    private AddInteractiveGroupConditionSortCommand(ReportDocument report, String rptObjectName, int groupN)
    {
        super(report, commandName, logger30, rptObjectName);
        this.groupIndex = groupN;
    }

    @Override
    protected void applySort() throws CrystalException
    {
        this.sortManager.addRecordSort(this.objectName, this.groupIndex);
    }

    @Override
    protected void removeSort() throws CrystalException
    {
        // Undo removes the record sort by object name alone, without the group index.
        this.sortManager.removeRecordSort(this.objectName);
    }
}
