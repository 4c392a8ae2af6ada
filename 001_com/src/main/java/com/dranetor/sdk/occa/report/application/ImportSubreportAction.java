package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The basic implementation of the import subreport request.
 */
/*package*/
class ImportSubreportAction extends ReportAction
{
    /**
     * Set only when setController receives a SubreportController and its client document resolves.
     * Otherwise it stays null, and applyProperties and revertProperties report an error.
     */
    private ReportDefController reportDefController = null;

    /**
     * Default contructor.
     */
    ImportSubreportAction()
    {
        this.status = 5;
        this.applyRequestId = RequestID.importSubreport;
        this.revertRequestId = RequestID.deleteReportObjectRequest;
    }
    
    @Override
    public void setController(ReportController parent)
    {
        this.controller = parent;
        if (this.controller instanceof SubreportController)
        {
            try
            {
                // If fetching the report definition controller throws, the subreport controller
                // itself becomes the target instead.
                reportDefController = 
                        ((SubreportController) this.controller).getClientDocument().getReportDefController();
                initProxy(reportDefController);
                return;
            }
            catch (ReportSDKException e)
            {
                //fall back to the subreport controller itself
            }
        }
        initProxy(this.controller);
    }

    /**
     * insert item in this action.
     * @param pb new object's property bag.
     * @throws ReportSDKException Thrown when there is error during insertion.
     */
    @Override
    void applyProperties(PropertyBag pb) throws ReportSDKException
    {
        if (this.controller != null && this.controller instanceof SubreportController
                && reportDefController != null)
        {
            //first add the new object to the controller
            ReportObjectController reportObjController = reportDefController.getReportObjectController();
            // The object is inserted before the subreport is registered, and revertProperties undoes
            // these steps in reverse order.
            reportObjController.insertGenericObject(pb);

            //second add the subreport to the subreport controller
            ((SubreportController) this.controller).insertSubreport(pb);

            //finally add the name to the cache
            String name = pb.getStringValue("Name");
            IStrings cachedNames = 
                    ((SubreportController) this.controller).getClientDocument().getSubreportNames();
            if (cachedNames != null)
            {
                // The name is added only if it is absent, so repeating an insert does not
                // duplicate it in the cache.
                if (cachedNames.indexOf(name) < 0)
                {
                    cachedNames.add(name);
                }
            }
        }
        else
        {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
    }

    /**
     * remove item in this acion
     * @param pb old object's property bag.
     * @throws ReportSDKException Thrown when there is error during removal.
     */
    @Override
    void revertProperties(PropertyBag pb) throws ReportSDKException
    {
        if (this.controller != null && this.controller instanceof SubreportController
                && reportDefController != null)
        {
            //first remove the subreport and its object from the controllers
            SubreportController controller =(SubreportController) this.controller;
            // The subreport is removed before its report object, which is the reverse of the
            // insert order.
            controller.deleteSubreport(pb);
            reportDefController.getReportObjectController().
                    removeInsertedObjectFromBag(pb);

            //finally remove the name from the cache
            String name = pb.getStringValue("Name");
            IStrings cachedNames = controller.getClientDocument().getSubreportNames();
            if (cachedNames != null)
            {
                // Removing a name that is not cached is skipped rather than treated as an error.
                if (cachedNames.indexOf(name) >= 0)
                {
                    cachedNames.remove(name);
                }
            }
        }
        else
        {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
    }

    /**
     * Execute this action.
     * @throws ReportSDKException thrown when error occurred during execution.
     */
    @Override
    public void redo() throws ReportSDKException
    {
        this.queueDelete(status, -1, properties);

        PropertyBag subImages = (PropertyBag) this.executeWithRollback(false).getResultObj();

        Object newObject = subImages.get("SubreportObj");
        // SubreportObj is always copied, even when null, while InsDelGeneric_Object is set only
        // when both the document and the object have the expected types.
        properties.put("SubreportObj", newObject);
        Object newDoc = subImages.get("Document");
        Object newNames = subImages.get("Names");
        if (newNames instanceof IStrings)
        {
            properties.put("Names", newNames);
        }

        if (newDoc instanceof IReportDocument && newObject instanceof SubreportObject)
        {
            properties.put("InsDelGeneric_Object", newObject);
            properties.put("Document", newDoc);
        }
        //first insert the new subreport
        this.applyProperties(properties);
        this.queueAdd(status, -1, properties);
    }

    /**
     * Undo this action.
     * @throws ReportSDKException thrown when error occurred during undo.
     */
    @Override
    public void undo() throws ReportSDKException
    {
        // Undo sends the undo request, the opposite of redo, and then drops
        // the local state.
        this.queueClear(status, -1, properties);
        this.executeWithRollback(true);
        this.revertProperties(properties);
        this.queueSet(status, -1, properties);
    }
}
