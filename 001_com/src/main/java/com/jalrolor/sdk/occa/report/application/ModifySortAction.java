package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** Gets, sets, creates requests, and performs modifications to a particular sort.
 **/

class ModifySortAction
        extends AbstractModifyCommand
{
    /** if true, then the sort class is a Group Sort object.  Record Sort otherwise.
     **/
    boolean isGroup = false;

    /** constructor.  Sets up the request ID depending on the sort type and sets up the action type.
     **/

    ModifySortAction(boolean isGroupSort)
    {
        // isGroup is fixed for the life of the action. Every later call reads it to choose between
        // the group sort and record sort controllers.
        super();

        isGroup = isGroupSort;

        // set up the request ID and action type depending on the sort type.
        if (this.isGroup)
        {
            // Group sorts use type 13 and record sorts use 14. These codes are not the ActionKind
            // constants.
            this.requestId = RequestID.modifyGroupSortRequest;
            this.type = 13;
        }
        else
        {
            this.requestId = RequestID.modifyRecordSortRequest;
            this.type = 14;
        }
    }

    /**returns the sort object at the specific index
     *
     * Because this method is generically called by the framework, an object is returned
     *  instead of ISort.
     **/

    /*override*/
    Object getObject(int index)
            throws ReportSDKException
    {
        // if not a data definition controller, or the controller is null,
        // throw an exception
        if (this.controller == null || !(this.controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        // The index is passed to whichever sort controller isGroup selects.
        DataDefController dataDefController = (DataDefController)controller;
        if (this.isGroup)
            return dataDefController.getGroupSortController().getSort(index);

        return dataDefController.getRecordSortController().getSortAt(index);
    }

    /** sets the sort object at a specific index.
     *
     * Because this method is generically called by the framework, an object argument is passed in
     *  instead of ISort object.
     **/

    /*override*/
    void setObject(int index, Object object)
            throws ReportSDKException
    {
        if (! (object instanceof ISort))
            throw new IllegalArgumentException();
        // if not a data definition controller, or the controller is null,
        // throw an exception
        if (this.controller == null || !(this.controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        DataDefController dataDefController = (DataDefController)controller;
        // The two sort controllers name their setter differently, replaceSort for group sorts and
        // updateSortAt for record sorts.
        if (this.isGroup)
            dataDefController.getGroupSortController().replaceSort(index, (ISort) object);
        else
            dataDefController.getRecordSortController().updateSortAt(index, (ISort) object);
    }

    /** returns a request object with the specific objects passed into it.
     *
     **/

    /*override*/
    RequestBase buildModifyRequest(boolean undo)
    {
        // Create a new modify object request
        ModifyObjectRequest request = new ModifyObjectRequest();

        // set the ID to modify sort request
        request.setID(this.requestId);

        // For the undo request the sort sent is the old one, otherwise the new one. Only one sort
        // travels, together with the index, not a pair as in group modification.
        IClone newSort = undo ?
                    (ISort)this.oldObject :
                    (ISort)this.newObject;

        // The bag holds the clone of the sort, not the stored object itself, plus the index as an
        // int value.
        PropertyBag paramSet = new PropertyBag();

        // add a copy of the sort
        paramSet.put("ModifyGeneric_NewObject", newSort.clone(true));

        // set the index of the sort
        paramSet.putIntValue("ModifyGeneric_OldIndex", this.index);

        // set the objects in the request
        request.setReqObject(paramSet);

        return request;
    }
}
