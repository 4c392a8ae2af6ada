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
        formulaHelper = new ChangeRecorder(dataDefController);
    }

    /**
     * Applies the bag for the direction, then any formula text the server returned, within one
     * recorded change.
     */
    @Override
    void applyChange(boolean undoAction) throws ReportSDKException
    {
        reversedRecords.beginChange(requestCode, -1, undoAction ? oldBag : newBag);
        ResultInfo resultInfo = sendRequest(undoAction);
        applyObject(undoAction ? oldBag : newBag);
        applyFormulaText(resultInfo);
        reversedRecords.endChange(requestCode, -1, undoAction ? oldBag : newBag);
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
            // The record filter is updated only if setDataDefController was called and the server
            // sent new text.
            if (dataDefController != null && newText != null)
            {
                formulaHelper.beginChange(4, -1, newText);
                dataDefController.getRecordFilterController().applyFormula(newText);
                formulaHelper.endChange(4, -1, newText);
            }
        }
    }

    private DataDefController dataDefController;
    private ChangeRecorder formulaHelper;
}
