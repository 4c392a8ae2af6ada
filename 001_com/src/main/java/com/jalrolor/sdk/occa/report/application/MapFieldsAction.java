/*
 * Undoable action that remaps database fields. setFieldMappingInfos stores the requested mappings
 * and builds a swapped copy for undo. Each direction is sent as a mapping request built from its
 * own list, and the DatabaseController applies the result between BEFORE and AFTER mapping events.
 * The controller must be a DatabaseController, and setFieldMappingInfos must be called before
 * perform or undo.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

public class MapFieldsAction extends UndoableAction
{

    public MapFieldsAction()
    {
        newInfos = null;
        oldInfos = null;
    }

    public void setFieldMappingInfos(FieldMappingInfos fieldMappingInfos)
    {
        // For example, a mapping of A to B yields an undo mapping of B to A; passing null leaves
        // both lists null.
        newInfos = fieldMappingInfos;
        oldInfos = copyInfos(newInfos);
    }

    @Override
    public RequestBase createRequest()
    {
        return buildRequest(newInfos);
    }

    @Override
    public RequestBase createUndoRequest()
    {
        return buildRequest(oldInfos);
    }

    // Builds the reverse mapping (source and target swapped) used for undo.
    private FieldMappingInfos copyInfos(FieldMappingInfos infos)
    {
        if (infos == null)
            return null;
        FieldMappingInfos result = new FieldMappingInfos();
        // Each entry keeps its position, so entry i of the undo list reverses entry i of the
        // forward list.
        for (int i = 0; i < infos.size(); i++)
        {
            IFieldMappingInfo info = infos.getFieldMappingInfo(i);
            FieldMappingInfo clonedInfo = new FieldMappingInfo(info.getTargetField(), info.getSourceField());
            result.add(i, clonedInfo);
        }

        return result;
    }

    private RequestBase buildRequest(FieldMappingInfos infos)
    {
        // Null or empty infos produce no request, and null is returned.
        if (infos == null || infos.isEmpty())
            return null;
        PropertyBag properties = new PropertyBag();
        properties.put("FieldMappingInfos", infos);
        GenericRequest request = new GenericRequest();
        request.setID(RequestID.mapFieldsRequest);
        request.setObject(properties);
        return request;
    }

    @Override
    public void perform() throws ReportSDKException
    {
        applyMapping(false);
    }

    @Override
    public void undo() throws ReportSDKException
    {
        applyMapping(true);
    }

    private void applyMapping(boolean undo) throws ReportSDKException
    {
        // Every event carries the list for the current direction: the swapped copy on undo and the
        // requested mappings otherwise. The same list is passed to applyMappingResult.
        DatabaseController dbController = (DatabaseController)controller;
        if (undo)
            dbController.fireEvent(MappingEventType.BEFORE, new MappingEvent(dbController, MappingKind.SUMMARY, -1, oldInfos));
        else
            dbController.fireEvent(MappingEventType.BEFORE, new MappingEvent(dbController, MappingKind.SUMMARY, -1, newInfos));
        IXMLSerializable result = executeRequest(undo).getResultObj();
        // The controller applies a mapping result only when the request returned an object, but
        // the AFTER event fires either way.
        if (result != null)
            dbController.applyMappingResult(result, undo ? oldInfos : newInfos);
        if (undo)
            dbController.fireEvent(MappingEventType.AFTER, new MappingEvent(dbController, MappingKind.SUMMARY, -1, oldInfos));
        else
            dbController.fireEvent(MappingEventType.AFTER, new MappingEvent(dbController, MappingKind.SUMMARY, -1, newInfos));
    }

    FieldMappingInfos newInfos;
    FieldMappingInfos oldInfos;
}
