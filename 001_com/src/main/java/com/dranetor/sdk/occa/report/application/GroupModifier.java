/*
 * Undoable action that replaces the group at an index through the group controller of the
 * DataDefController it is given. It also builds the matching modify-group request. Before the
 * change is applied, it adds a conflict when the redo group's condition field does not have the
 * undo group's content. It adds another conflict when both groups use date options with different
 * date conditions.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class GroupModifier extends IndexedRequestAction
{
   GroupModifier()
   {
      this.status = 2;
      this.requestType = RequestID.modifyGroupRequest;
   }

   @Override
   Object getObject(int i) throws ReportSDKException
   {
      // Any controller other than a DataDefController, including none, raises a
      // ReportSDKException.
      if (this.controller == null || !(this.controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      return ((DataDefController)this.controller).getGroupController().getGroupAt(i);
   }

   @Override
   void setObject(int i, Object obj) throws ReportSDKException
   {
      // A value that is not a group is rejected with IllegalArgumentException before the
      // controller is checked.
      if (!(obj instanceof IGroup))
         throw new IllegalArgumentException();
      if (this.controller == null || !(this.controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      ((DataDefController)this.controller).getGroupController().updateGroupAt(i, (IGroup)obj);
   }

   @Override
   RequestBase createModifyRequest(boolean flag)
   {
      ModifyObjectRequest modifyobjectrequest = new ModifyObjectRequest();
      modifyobjectrequest.setID(this.requestType);
      // Both groups are copied into new Group objects. The group being replaced goes first and its
      // replacement second, as the modify-group handler reads them: the original then the modified
      // for the do request (flag false), the reverse for undo. Both values must be Group instances
      // for the casts.
      IGroup igroup = new Group((Group)(flag ? redoObject : undoObject));
      IGroup igroup1 = new Group((Group)(flag ? undoObject : redoObject));
      Groups groups = new Groups();
      groups.add(igroup);
      groups.add(igroup1);
      modifyobjectrequest.setReqObject(groups);
      return modifyobjectrequest;
   }

   @Override
   void validateModify(boolean flag) throws ReportSDKException
   {
      // Base checks run first. A condition field conflict returns early, so the date test runs
      // only when the condition fields agree.
      super.validateModify(flag);
      IGroup igroup = (IGroup)redoObject;
      IGroup igroup1 = (IGroup)undoObject;
      if (!igroup.getConditionField().hasContent(igroup1.getConditionField()))
      {
         addConflict(9, 0, igroup);
         return;
      }
      IGroupOptions igroupoptions = igroup.getOptions();
      IGroupOptions igroupoptions1 = igroup1.getOptions();
      // Date conditions are compared only when both groups have date options; if either group
      // lacks them, no date conflict is raised.
      if (igroupoptions instanceof IDateGroupOptions && igroupoptions1 instanceof IDateGroupOptions)
      {
         IDateGroupOptions idategroupoptions = (IDateGroupOptions)igroupoptions;
         IDateGroupOptions idategroupoptions1 = (IDateGroupOptions)igroupoptions1;
         if (idategroupoptions.getDateCondition() != idategroupoptions1.getDateCondition())
            addConflict(12, 0, igroup);
      }
   }
}
