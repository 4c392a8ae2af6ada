/*
 * Reorders the sections of one area. Sections are read by index from the area given to setArea,
 * and the move itself is done by the report definition controller's section controller. The
 * request built by the base class is changed to name the section instead of carrying the section
 * object.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ReorderObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ReorderSectionAction extends ReorderActionBase
{
    private IArea area = null;

    ReorderSectionAction()
    {
        actionKind = 4;
        requestId = RequestID.reorderSectionRequest;
    }

    @Override
    RequestBase buildReorderRequest(boolean flag)
    {
        ReorderObjectRequest reorderobjectrequest = (ReorderObjectRequest)super.buildReorderRequest(flag);
        ISection isection = (ISection)reorderobjectrequest.getReqObject();
        // The section object is cleared from the request, so only its name is sent; the object
        // reorder action keeps its object.
        reorderobjectrequest.setReqObject(null);
        reorderobjectrequest.setReqObjectName(isection.getName());
        return reorderobjectrequest;
    }

    @Override
    Object getObjectAt(int i)
        throws ReportSDKException
    {
        // setArea must be called first; a null area raises ReportSDKException.
        if (area == null)
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return area.getSections().getSection(i);
    }

    @Override
    int moveObject(int i, int j)
        throws ReportSDKException
    {
        // Only a ReportDefController can do the move; anything else raises ReportSDKException.
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((ReportDefController)controller).getReportSectionController().moveSection(area, i, j);
    }

    void setArea(IArea iarea)
    {
        area = iarea;
    }
}
