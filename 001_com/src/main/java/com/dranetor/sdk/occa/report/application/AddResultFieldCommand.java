package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * AddResultFieldCommand adds and removes result fields.
 */
class AddResultFieldCommand extends ItemHandler
{

    /**
     * Status 1 and the add/remove request ids let ItemHandler send the matching request for each
     * direction.
     */
    AddResultFieldCommand()
    {
        status = 1;
        this.addId = RequestID.addResultFieldRequest;
        this.removeId = RequestID.removeResultFieldRequest;
    }

    /**
     * Return contents of result field list that corresponds to specified index.
     * @param index index into the Result Field manager
     * @return Contents of result field manager
     * @throws ReportSDKException if the controller is missing.
     */
    @Override
    Object getObjectAt(int index) throws ReportSDKException
    {
        // A null or non-DataDefController owner is reported with an SDK error code before the
        // cast.
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ResultFieldController rfController = ((DataDefController)controller).getResultFieldController();
        return rfController.fieldAt(index);
    }

    /**
     * Insert a result field at specified location
     * @param index the index at which to insert the object
     * @param objectToInsert the result field
     * @return the insertion index
     * @throws ReportSDKException if the controller is missing.
     */
    @Override
    int insertObjectAt(int index, Object objectToInsert) throws ReportSDKException
    {
        // Type check first, so a wrong object fails with IllegalArgumentException regardless of
        // the controller.
        if (! (objectToInsert instanceof IField))
            throw (new IllegalArgumentException());
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ResultFieldController rfController = ((DataDefController)controller).getResultFieldController();
        // Returns the index the controller actually used, which may differ from the requested one.
        return rfController.addResolvedField(index, (IField)objectToInsert);
    };

    /**
     * Remove result field at specified location.
     * @param index the location of the object.
     * @throws ReportSDKException if the controller is missing.
     */
    @Override
    void removeAt(int index) throws ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ResultFieldController rfController = ((DataDefController)controller).getResultFieldController();
        rfController.discardField(index);
    };

    /**
     * Store original contents of the location - since the new values
     * have already been propagated.
     * @param index the location.
     * @param originalObject the stored object.
     * @throws IllegalArgumentException if the object is not an IClone.
     */
    @Override
    void restoreObjectAt(int index, Object originalObject)
    {
        // Null and non-IClone objects are rejected because a clone is stored below.
        if (originalObject == null || (! (originalObject instanceof IClone)))
            throw (new IllegalArgumentException());

        // In add mode every index below -1 is clamped to -1, for example -5 becomes -1. In remove
        // mode the index is kept unchanged.
        if (addMode)
        {
            if (index < -1)
                index = -1;
        }
        this.position = index;
        // A clone is stored, so later edits to originalObject do not alter the saved state.
        this.reqObject = (IClone)((IClone)originalObject).clone(true);
    }
}
