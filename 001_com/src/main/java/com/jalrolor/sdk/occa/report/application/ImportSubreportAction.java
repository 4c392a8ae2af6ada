/*
 * Undoable action that imports a subreport. Going forward, it sends the import request, copies the
 * returned subreport object, document and names into its property bag, restores the subreport
 * through the SubreportController, adds the object through the owning document's report definition
 * controller and records the subreport name. Going backward, it sends the undo-side request and
 * reverses each local step. setController must run first, because it resolves the report
 * definition controller that both local steps need and chooses where events are routed.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.SubreportObject;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ImportSubreportAction extends PropertyBagAction
{

    ImportSubreportAction()
    {
        reportDefController = null;
        setCreated(true);
        type = 5;
        performId = RequestID.importSubreport;
        undoId = RequestID.deleteReportObjectRequest;
    }

    @Override
    public void setController(ControllerBase theController)
    {
        controller = theController;
        // With a SubreportController, events are routed through the owning document's report
        // definition controller. If that lookup throws, the exception is dropped, routing falls
        // back to the controller itself, and reportDefController stays null, so applyProperties
        // and revertProperties then throw.
        if (controller instanceof SubreportController)
            try
            {
                reportDefController = ((SubreportController)controller).getClientDocument().getReportDefController();
                requestHelper = new ControllerRequestRouter(reportDefController);
                return;
            }
            catch (ReportSDKException reportsdkexception) { }
        requestHelper = new ControllerRequestRouter(controller);
    }

    @Override
    void applyProperties(PropertyBag properties) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof SubreportController) || reportDefController == null)
            ReportSDKException.throwReportSDKException(-2147215357, "");
        SubreportController subreportController = (SubreportController)controller;
        // The subreport is restored on the subreport controller before its object is added to the
        // report definition.
        subreportController.restoreSubreport(properties);
        reportDefController.getReportObjectController().addObjectInternal(properties);
        String subreportName = properties.getStringValue("Name");
        IStrings subreportNames = subreportController.getClientDocument().getSubreportNames();
        // The name is added only when it is not already listed, so a redo after an undo does not
        // duplicate it; a null names list is skipped.
        if (subreportNames != null)
        {
            int subIndex = subreportNames.indexOf(subreportName);
            if (subIndex < 0)
                subreportNames.add(subreportName);
        }
    }

    @Override
    void revertProperties(PropertyBag properties) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof SubreportController) || reportDefController == null)
            ReportSDKException.throwReportSDKException(-2147215357, "");
        SubreportController subreportController = (SubreportController)controller;
        subreportController.removeSubreport(properties);
        reportDefController.getReportObjectController().removeObjectInternal(properties);
        String subreportName = properties.getStringValue("Name");
        IStrings subreportNames = subreportController.getClientDocument().getSubreportNames();
        if (subreportNames != null)
        {
            int subIndex = subreportNames.indexOf(subreportName);
            // The name is removed only when it is present, so a missing name is a no-op.
            if (subIndex >= 0)
                subreportNames.remove(subreportName);
        }
    }

    @Override
    void applyForward() throws ReportSDKException
    {
        requestHelper.notifyAdding(type, -1, properties);
        ResultInfo resultInfo = executeRequest(!performFirst);
        PropertyBag resultBag = (PropertyBag)resultInfo.getResultObj();
        Object subreportObj = resultBag.get("SubreportObj");
        // SubreportObj is copied even when it is null, whereas Names is copied only when it is an
        // IStrings.
        properties.put("SubreportObj", subreportObj);
        Object doc = resultBag.get("Document");
        Object names = resultBag.get("Names");
        if (names instanceof IStrings)
            properties.put("Names", names);
        // The document and the generic insert object are set only when both types match, so a
        // partial result sets neither.
        if ((doc instanceof IReportDocument) && (subreportObj instanceof SubreportObject))
        {
            properties.put("InsDelGeneric_Object", subreportObj);
            properties.put("Document", doc);
        }
        applyProperties(properties);
        requestHelper.notifyAdded(type, -1, properties);
    }

    @Override
    void applyBackward() throws ReportSDKException
    {
        // Mirrors applyForward in reverse order: the removing event, the undo-side request, the
        // local removal, then the removed event.
        requestHelper.notifyRemoving(type, -1, properties);
        executeRequest(performFirst);
        revertProperties(properties);
        requestHelper.notifyRemoved(type, -1, properties);
    }

    /**
     * Report definition controller of the subreport's owning document; it stays null until
     * setController resolves it.
     */
    private ReportDefController reportDefController;
}
