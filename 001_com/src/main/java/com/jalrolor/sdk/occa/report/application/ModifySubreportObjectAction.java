/*
 * Report object action for a subreport object that, beyond applying the chosen state, updates the
 * record filter formula when the server returns new text. executeState wraps the request and the
 * local changes in changing and changed notifications. applyFormulaText applies any NewFormulaText
 * from the result through the DataDefController set by setDataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

public class ModifySubreportObjectAction extends ReportObjectAction
{

    public ModifySubreportObjectAction()
    {
        dataDefController = null;
        formulaHelper = null;
    }

    void setDataDefController(DataDefController theDataDefController)
    {
        dataDefController = theDataDefController;
        formulaHelper = new ControllerRequestRouter(dataDefController);
    }

    @Override
    void executeState(boolean undoAction) throws ReportSDKException
    {
        transaction.notifyChanging(type, -1, undoAction ? modifiedBag : originalBag);
        ResultInfo resultInfo = executeRequest(undoAction);
        applyState(undoAction ? modifiedBag : originalBag);
        // The formula step runs after the object state is applied and before the changed
        // notification, so listeners of that notification see both updates.
        applyFormulaText(resultInfo);
        transaction.notifyChanged(type, -1, undoAction ? modifiedBag : originalBag);
    }

    private void applyFormulaText(ResultInfo resultInfo) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        IXMLSerializable xmlSerializable = resultInfo.getResultObj();
        if (xmlSerializable != null)
        {
            PropertyBag bag = (PropertyBag)xmlSerializable;
            String newText = bag.getStringValue("NewFormulaText");
            // With no data definition controller or no new text, the update is skipped. Otherwise
            // it is bracketed by type 4 changing and changed notifications routed through the data
            // definition controller.
            if (dataDefController != null && newText != null)
            {
                formulaHelper.notifyChanging(4, -1, newText);
                dataDefController.getRecordFilterController().applyFormula(newText);
                formulaHelper.notifyChanged(4, -1, newText);
            }
        }
    }

    private DataDefController dataDefController;
    private ControllerRequestRouter formulaHelper;
}
