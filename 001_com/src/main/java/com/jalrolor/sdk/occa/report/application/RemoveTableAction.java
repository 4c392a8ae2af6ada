/*
 * Sets isAdd false, so perform removes the table and undo re-inserts it.
 */
package com.jalrolor.sdk.occa.report.application;

class RemoveTableAction
    extends AddTableAction
{
    RemoveTableAction()
    {
        super();
        this.type = 2;
        this.isAdd=false;
    }
}
