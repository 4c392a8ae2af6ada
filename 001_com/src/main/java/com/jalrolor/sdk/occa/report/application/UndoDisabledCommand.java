package com.jalrolor.sdk.occa.report.application;

/**
 * Command of type 10 that disables undo.
 */
class UndoDisabledCommand extends AddRunningTotalFieldCommand
{

    UndoDisabledCommand()
    {
        // Sets type 10 with undo off. All other behaviour comes from AddRunningTotalFieldCommand.
        this.type = 10;
        this.undoable = false;
    }

}
