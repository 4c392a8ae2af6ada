/*
 * Base class for undoable interactive sort commands. Subclasses supply applySort and removeSort;
 * this class wraps each one in perform or undo logging and marks the report document modified
 * afterwards.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;

import org.apache.logging.log4j.Logger;

public abstract class AddInteractiveSortCommand extends ReportCommand
{
    final String objectName;
    /**
     * Taken from the current report definition at construction, so redo and undo both use that
     * same manager object.
     */
    final InteractiveSortManager sortManager;
    private final Logger logger;

    AddInteractiveSortCommand(ReportDocument report, String commandName, Logger logger, String rptObjectName)
    {
        super(report, commandName);
        this.logger = logger;
        this.objectName = rptObjectName;
        this.sortManager = getCurrentReportDefinition().getInteractiveSortManager();
    }

    protected abstract void applySort() throws CrystalException;

    @Override
    protected final void redo() throws CrystalException
    {

        // Logging is guarded by isEnabled, so the log helper is not called when the level is off.
        if (this.logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(this.logger, logLevel, getCommandName(), this, true, getReportDocument());
        }

        applySort();

        // The document is marked modified only after applySort returns. If applySort throws, the
        // flag and the closing log are both skipped.
        getReportDocument().setModifiedFlag(true);

        if (this.logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(this.logger, logLevel, getCommandName(), this, false, getReportDocument());
        }
    }

    protected abstract void removeSort() throws CrystalException;

    @Override
    protected final void undo() throws CrystalException
    {

        if (this.logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(this.logger, logLevel, getCommandName(), this, true, getReportDocument());
        }

        removeSort();

        // Undo also sets the modified flag to true rather than restoring an earlier value.
        getReportDocument().setModifiedFlag(true);

        if (this.logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(this.logger, logLevel, getCommandName(), this, false, getReportDocument());
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
