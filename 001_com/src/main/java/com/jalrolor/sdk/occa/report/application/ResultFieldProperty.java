/*
 * Tracks a modify request for a result field, reading and replacing the field by index through the
 * DataDefController's result field controller. It also builds the request that carries both the
 * new and the previous object.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyResultFieldRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * This property keeps track of Modify {@link IField} request.
 */

class ResultFieldProperty extends AbstractModifyCommand {
	/**
	 * Default constructor
	 */
	ResultFieldProperty() {
        super();
		type = 1;
        requestId = RequestID.modifyResultFieldRequest;
		}

    /** Get the object of type IField. */
    @Override
    Object getObject(int index) throws ReportSDKException {
        // A null controller, or any controller other than a DataDefController, raises the SDK
        // exception before the cast and lookup.
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        return ((DataDefController)controller).getResultFieldController().getResultField(index);
    }


    /** Sets the IField object in the controller */
    @Override
    void setObject(int index, Object value) throws ReportSDKException {
        // The value type is checked before the controller, so a non-IField argument fails with
        // IllegalArgumentException even when no controller is set.
        if (!(value instanceof IField)) {
            throw new IllegalArgumentException();
        }

        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }

        ((DataDefController)controller).getResultFieldController().replaceField(index,(IField)value);
    }


    @Override
    RequestBase buildModifyRequest(boolean isUndo)
    {
        ModifyResultFieldRequest req = new ModifyResultFieldRequest();
        req.setID(requestId);
        IClone objToSet = null;
        // On undo the roles swap: the old object becomes the request object and the new object
        // becomes the old one, so the request describes the reverse change.
        objToSet = (isUndo ?  oldObject : newObject);
        // An object that is not IXMLSerializable, including null, leaves its slot in the request
        // unset.
        if(objToSet instanceof IXMLSerializable )
        {
            req.setReqObject(objToSet);
        }
        objToSet = (isUndo ?  newObject : oldObject);
        if(objToSet instanceof IXMLSerializable)
        {
            req.setOldReqObject(objToSet);
        }
        return req;
    }

}
