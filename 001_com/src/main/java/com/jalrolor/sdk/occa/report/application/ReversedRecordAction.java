/*
 * Builds a ReportObjectInsertDeleteCommand with performFirst set to false and the inherited type
 * kept.
 */
package com.jalrolor.sdk.occa.report.application;

/*package*/class ReversedRecordAction extends ReportObjectInsertDeleteCommand
{
    /*package*/ReversedRecordAction()
    {
        performFirst = false;
    }
}
