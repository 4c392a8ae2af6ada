package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** Gets, sets, creates requests, and performs modifications to a particular group.
 **/

class ModifyGroupAction
        extends bb
{
    /**
     * The kind comes from ActionKind.GROUP_KIND. The single request ID serves both directions,
     * because char_ chooses the direction by swapping P and L.
     */
    ModifyGroupAction()
    {
        super();
        this.type = ActionKind.GROUP_KIND;
        this.O = RequestID.modifyGroupRequest;
    }


    /*override*/
    Object for__2(int index)
            throws ReportSDKException
    {
        // if not a data definition controller, or the controller is null,
        // throw an exception
        if (this.controller == null || !(this.controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        // The index goes to the group controller unchanged.
        return ((DataDefController)controller).getGroupController().int_(index);
    }


    /*override*/
    void do__2(int index, Object object)
            throws ReportSDKException
    {
        // The argument type is checked before the controller, so a wrong object fails with
        // IllegalArgumentException even without a controller.
        if (! (object instanceof IGroup))
            throw new IllegalArgumentException();
        // if not a data definition controller, or the controller is null,
        // throw an exception
        if (this.controller == null || !(this.controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        ((DataDefController)controller).getGroupController().a(index, (IGroup) object);
    }


    /*override*/
    RequestBase char_(boolean newObjectAsRequest)
    {
        // Create a new modify object request
        ModifyObjectRequest request = new ModifyObjectRequest();

        // set the ID to modify group request
        request.setID(this.O);

        // copy of the first group sent in the request
        Group oldGroup = new Group(newObjectAsRequest ?
                                   (Group)this.L :
                                   (Group)this.P);

        // copy of the second group sent in the request
        Group parameter = new Group(newObjectAsRequest ?
                                    (Group)this.P :
                                    (Group)this.L);

        // create a collection to hold both groups
        Groups paramSet = new Groups();

        // The order matters. With newObjectAsRequest true the pair is (L, P), otherwise (P, L), so
        // the two directions send the same groups in opposite order. Both are built with new
        // Group(...) rather than sharing P and L.
        paramSet.add(oldGroup);

        paramSet.add(parameter);

        // set the objects in the request
        request.setReqObject(paramSet);

        return request;
    }
    /*override and extend*/
    void case_(boolean isUndo) throws ReportSDKException
    {
        // run base class version
        super.case_(isUndo);

        // This cast is unchecked and runs after the base work. A controller other than
        // DataDefController throws ClassCastException here.
        DataDefController controller = (DataDefController) this.controller;

        // P is read as the group before the change and L as the group after it.
        IGroup oldObject = (IGroup) this.P;

        IGroup newObject = (IGroup) this.L;

        // If the condition field changed, raise a "changed" event for the group
        if (!oldObject.getConditionField().hasContent(newObject.getConditionField()))
        {
            // ac.byte_ marks a changed condition field. For subreports, the listener uses it to
            // rebuild the group name formula from the group index.
            DataDefEvent ddde = new DataDefEvent(controller,
                             ac.byte_,
                             0,
                             0,
                             oldObject);

            // raise the data definition event
            controller.fireEvent(MappingEventType.MODIFIED, ddde);
        }
        else
        {
            // The date options are compared only when the condition field is unchanged, so at most
            // one event is raised per call.
            IGroupOptions oldOptions = oldObject.getOptions();
            IGroupOptions newOptions = newObject.getOptions();

            // if both groups have date options with different date conditions,
            // raise a "changed" event as well
            if (oldOptions instanceof IDateGroupOptions && newOptions instanceof IDateGroupOptions)
            {
                if (((IDateGroupOptions)oldOptions).getDateCondition() != ((IDateGroupOptions)newOptions).getDateCondition())
                {
                    // ac.void_ marks a changed date condition. For subreports, the listener
                    // forwards it to the main report as a reportDefinition change.
                    DataDefEvent ddde = new DataDefEvent(controller,
                                     ac.void_,
                                     0,
                                     0,
                                     oldObject);

                    // raise the data definition event
                    controller.fireEvent(MappingEventType.MODIFIED, ddde);
                }
            }
        }
    }
}
