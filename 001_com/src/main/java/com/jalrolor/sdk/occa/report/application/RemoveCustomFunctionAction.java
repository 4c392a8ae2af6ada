package com.jalrolor.sdk.occa.report.application;

/**
 * Removes a custom function: the custom function command with isAdd false, so perform removes,
 * undo re-adds and the remove request is the forward one.
 */
class RemoveCustomFunctionAction
    extends CustomFunctionCommand
{
    RemoveCustomFunctionAction()
    {
        super();
        this.isAdd = false;
    }
}
