package com.jalrolor.sdk.occa.report.application;

/**
 * Removes a table join: the table join unit in remove mode, so perform removes, undo re-adds and
 * the remove request is the forward one.
 */
class RemoveTableJoinAction
    extends TableJoinUndoUnit
{
    RemoveTableJoinAction()
    {
        super();
        this.addMode = false;
    }
}
