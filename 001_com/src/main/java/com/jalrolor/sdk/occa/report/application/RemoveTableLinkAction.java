package com.jalrolor.sdk.occa.report.application;

/**
 * Removes a table link: the table link action with isAdd false, so perform removes, undo re-adds
 * and the remove request is the forward one.
 */
class RemoveTableLinkAction
    extends TableLinkAction
{
    RemoveTableLinkAction()
    {
        super();
        this.isAdd = false;
    }
}
