/*
 * Undoable action that imports a picture into the report definition. Going forward, it runs the
 * import request, takes the PictureObject from the result and adds it locally through the report
 * object controller; reverting removes that object again. Both local steps need a
 * ReportDefController as the controller and throw a ReportSDKException otherwise.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.PictureObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ImportPictureAction extends PropertyBagAction
{

    ImportPictureAction()
    {
        // The action is marked as created, with an import request for perform and an
        // object-removal request for undo, so undoing the import deletes the inserted object.
        setCreated(true);
        type = 5;
        performId = RequestID.importPicture;
        undoId = RequestID.removeReportObject;
    }

    @Override
    void applyProperties(PropertyBag properties) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().addObjectInternal(properties);
    }

    @Override
    void revertProperties(PropertyBag properties) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().removeObjectInternal(properties);
    }

    @Override
    void applyForward() throws ReportSDKException
    {
        // The adding event fires before the request and the added event fires after the local add,
        // so listeners see both sides of the change.
        requestHelper.notifyAdding(type, -1, properties);
        ResultInfo resultInfo = executeRequest(!performFirst);
        PropertyBag bag = (PropertyBag)resultInfo.getResultObj();
        Object obj = bag.get("PictureObject");
        // The PictureObject returned by the server is stored under the generic insert key so that
        // applyProperties adds the object the server built; a missing or non-picture result leaves
        // properties unchanged, and the local add still runs.
        if (properties != null && (obj instanceof PictureObject))
            properties.put("InsDelGeneric_Object", obj);
        applyProperties(properties);
        requestHelper.notifyAdded(type, -1, properties);
    }
}
