/*
 * Controller action that sets a ReportClientDocument's summary info from the new-object entry of a
 * state bag, without sending a request from executeState.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.document.ISummaryInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ModifySummaryInfoAction extends ControllerAction
{

    public ModifySummaryInfoAction()
    {
        reportDocument = null;
    }

    void setReportDocument(ReportClientDocument theDocument)
    {
        reportDocument = theDocument;
    }

    @Override
    void executeState(boolean undoAction) throws ReportSDKException
    {
        // Undo applies modifiedBag and forward applies originalBag; if no document was set through
        // setReportDocument, nothing changes.
        PropertyBag bag = undoAction ? modifiedBag : originalBag;
        applyState(bag);
    }

    @Override
    void applyState(PropertyBag properties) throws ReportSDKException
    {
        if (reportDocument != null)
            reportDocument.setSummaryInfo((ISummaryInfo)properties.get("ModifyGeneric_NewObject"));
    }

    ReportClientDocument reportDocument;
}
