package com.jalrolor.sdk.occa.report.application;

/**
 * Result field command of type 1 that disables undo.
 */
class UnundoableCommand extends ResultFieldAction
{

    UnundoableCommand()
    {
        // Sets type 1 with undo off. All other behaviour comes from ResultFieldAction.
        this.type = 1;
        this.undoable = false;
    }

}
