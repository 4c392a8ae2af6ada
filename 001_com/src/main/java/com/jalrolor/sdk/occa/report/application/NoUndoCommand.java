package com.jalrolor.sdk.occa.report.application;

/**
 * This command is not undoable.
 */
class NoUndoCommand extends CustomFunctionCommand
{
    /**
     * Creates an unundoable command.
     */
    NoUndoCommand()
    {
        // Only undo is turned off. All other behaviour comes from CustomFunctionCommand.
        this.undoable = false;
    }
}
