package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The basic implementation of the import picture request.
 */
/*package*/
class ImportPictureAction extends ReportAction
{
    /**
     * Default contructor.
     */
    ImportPictureAction()
    {
        // Uses the same operation type as the subreport import.
        this.status = 5;
        this.applyRequestId = RequestID.importPicture;
        // Undo removes the imported object rather than re-sending the import request.
        this.revertRequestId = RequestID.removeReportObject;
    }

    /**
     * insert item in this action.
     * @param pb new object's property bag.
     * @throws ReportSDKException Thrown when there is error during insertion.
     */
    @Override
    void applyProperties(PropertyBag pb) throws ReportSDKException
    {
        // The object can only be placed through a ReportDefController; any other controller, or
        // none, fails with the generic error.
        if (this.controller != null && this.controller instanceof ReportDefController)
        {
            //add the new object to the controller
            ReportObjectController reportObjController = 
                    ((ReportDefController) this.controller).getReportObjectController();
            reportObjController.insertGenericObject(pb);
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
        if (this.controller != null && this.controller instanceof ReportDefController)
        {
            //remove the object from the controller
            ReportObjectController reportObjController = 
                    ((ReportDefController) this.controller).getReportObjectController();
            reportObjController.removeInsertedObjectFromBag(pb);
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

        // The do request is sent and the server's result bag supplies the created
        // picture.
        PropertyBag images = (PropertyBag) this.executeWithRollback(false).getResultObj();
        Object newObject = images.get("PictureObject");

        // The request bag keeps its old contents unless the result holds a PictureObject. The
        // insert still runs either way.
        if (properties != null && newObject instanceof PictureObject)
        {
            properties.put("InsDelGeneric_Object", newObject);
        }
        this.applyProperties(properties);
        this.queueAdd(status, -1, properties);
    }
}
