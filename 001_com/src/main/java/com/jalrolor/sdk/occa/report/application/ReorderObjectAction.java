/*
 * Reorders report objects within one section. Objects are read by index from the section given to
 * setSection, and the move itself is done by the report definition controller's object controller.
 * The base class builds the request, and this class adds the moved object's name to it.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ReorderObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ReorderObjectAction extends ReorderActionBase
{
    private ISection section = null;

    ReorderObjectAction()
    {
        actionKind = 5;
        requestId = RequestID.reorderObjectRequest;
    }

    @Override
    RequestBase buildReorderRequest(boolean flag)
    {
        ReorderObjectRequest reorderobjectrequest = (ReorderObjectRequest)super.buildReorderRequest(flag);
        reorderobjectrequest.setReqObjectName(((IReportObject)reorderobjectrequest.getReqObject()).getName());
        return reorderobjectrequest;
    }

    @Override
    Object getObjectAt(int i)
        throws ReportSDKException
    {
        // setSection must be called before objects are read, or this raises ReportSDKException.
        if (section == null)
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return section.getReportObjects().getReportObject(i);
    }

    @Override
    int moveObject(int i, int j)
        throws ReportSDKException
    {
        // Moving needs a ReportDefController; a null controller or any other type raises
        // ReportSDKException.
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((ReportDefController)controller).getReportObjectController().reorderObjectInternal(section, i, j);
    }

    void setSection(ISection isection)
    {
        section = isection;
    }
}
