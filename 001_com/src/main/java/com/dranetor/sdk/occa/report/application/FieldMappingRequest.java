/*
 * Carries a set of field mappings and a copy of them; both are sent to the server in map-fields
 * requests and written back through the database controller. setMappings must be called first: it
 * stores the given mappings and a copy made by the inherited copier. Redo works on the original
 * set and undo on the copy. Each runs the server call with rollback, writes a property bag reply
 * into that set, and wraps this in prepare and commit notifications with code 5.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

class FieldMappingRequest extends FieldMappingCopier {
    FieldMappingInfos originalMappings = null;
    FieldMappingInfos modifiedMappings = null;

    FieldMappingRequest() {
    }

    public void setMappings(FieldMappingInfos original) {
        this.originalMappings = original;
        this.modifiedMappings = copyFieldMappings(this.originalMappings);
    }

    @Override
    public RequestBase getDoRequest() {
        return buildMappingRequest(this.originalMappings);
    }

    @Override
    public RequestBase getUndoRequest() {
        return buildMappingRequest(this.modifiedMappings);
    }

    private RequestBase buildMappingRequest(FieldMappingInfos mappings) {
        // Null or empty mappings yield no request at all rather than an empty one.
        if (mappings != null && !mappings.isEmpty()) {
            PropertyBag propertyBag = new PropertyBag();
            propertyBag.put("FieldMappingInfos", mappings);
            GenericRequest mapRequest = new GenericRequest();
            mapRequest.setID(RequestID.mapFieldsRequest);
            mapRequest.setObject(propertyBag);
            return mapRequest;
        }
        return null;
    }

    @Override
    public void redo() throws ReportSDKException {
        applyMappings(false);
    }

    @Override
    public void undo() throws ReportSDKException {
        applyMappings(true);
    }

    private void applyMappings(boolean revert) throws ReportSDKException {
        prepare(5, -1, revert ? this.modifiedMappings : this.originalMappings);
        IXMLSerializable response = executeWithRollback(revert).getResultObj();
        // A reply that is not a property bag, including null, leaves the mappings unchanged, but
        // the commit notification is still sent.
        if (response instanceof PropertyBag) {
            PropertyBag returnBag = (PropertyBag) response;
            if (returnBag != null) {
                FieldMappingInfos targetMap = revert ? this.modifiedMappings : this.originalMappings;
                DatabaseController dbController = (DatabaseController) this.controller;
                dbController.setFieldMappings(returnBag, targetMap);
            }
        }
        commit(5, -1, revert ? this.modifiedMappings : this.originalMappings);
    }
}
