package com.jalrolor.sdk.occa.report.application;

/**
 * Running total command of type 10 in remove mode: perform removes, undo re-adds.
 */
class UndoDisabledCommand extends RunningTotalFieldAction
{

    UndoDisabledCommand()
    {
        // Sets type 10 in remove mode. All other behaviour comes from RunningTotalFieldAction.
        this.type = 10;
        this.isAdd = false;
    }

}
