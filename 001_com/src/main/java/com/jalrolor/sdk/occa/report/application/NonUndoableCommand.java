package com.jalrolor.sdk.occa.report.application;

/**
 * This report object insert/delete command is not undoable.
 */
class NonUndoableCommand extends ReportObjectInsertDeleteCommand
{

    /**
     * Creates a non-undoable command.
     */
    NonUndoableCommand()
    {
        // Only undo is turned off. All other behaviour comes from ReportObjectInsertDeleteCommand.
        this.undoable = false;
    }

}
