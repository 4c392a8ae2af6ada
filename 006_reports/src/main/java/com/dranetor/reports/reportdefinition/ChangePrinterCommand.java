package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.PrinterInfo;
import com.dranetor.reports.common.ReportCommandException;

/**
 * A command that sets the printer of the report.
 */
public class ChangePrinterCommand extends ReportCommand3
{
    /**
     * Create a command.
     *
     * @param owner The owner
     * @param printer The new printer
     * @return The new command.
     */
    public static CommandResult create(ReportDocument owner, PrinterInfo printer)
    {
        // The printer is kept as given; null is not checked here.
        return new ChangePrinterCommand(owner, printer);
    }

    /**
     * Constructor
     *
     * @param owner The owner
     * @param printer The new printer
     */
    private ChangePrinterCommand(ReportDocument owner, PrinterInfo printer)
    {
        super(owner, "ChangePrinterCommand");
        newPrinter = printer;
    }

    /**
     * Returns whether or not I'm undoable.
     *
     * @return true
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Capture the current state
     * @throws ReportCommandException
     */
    public void captureState() throws ReportCommandException
    {
        // Must run before apply so revert has a printer to restore; without it oldPrinter stays
        // null.
        oldPrinter = getFormatContext().getDataSource();
    }

    /**
     * Perform the action
     * @throws ReportCommandException
     */
    public void apply() throws ReportCommandException
    {
        // apply and revert both pass true as the second argument, so undo applies the override the
        // same way.
        getFormatContext().setPrinterOverride(newPrinter, true);
    }

    /**
     * Undo the action
     * @throws ReportCommandException
     */
    public void revert() throws ReportCommandException
    {
        getFormatContext().setPrinterOverride(oldPrinter, true);
    }

    /** the new printer */
    private PrinterInfo newPrinter;
    /** the previous printer */
    private PrinterInfo oldPrinter;
}
