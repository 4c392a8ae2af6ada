/*
 * Undo unit for editing one group of a DataDefController. getValue and setValue read and replace
 * the group at an index through its group controller, createRequest builds the request that swaps
 * one group for another, and applyValue fires follow-up events when the edit touched the group's
 * condition. Any other controller type makes the accessors raise the error code.
 */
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

class GroupModifyUndoUnit extends ModifiableValueBase {
   GroupModifyUndoUnit() {
      this.actionKind = 2;
      this.requestId = RequestID.modifyGroupRequest;
   }

   @Override
   Object getValue(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DataDefController) {
         return ((DataDefController)this.controller).getGroupController().getGroupAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return null;
      }
   }

   @Override
   void setValue(int index, Object item) throws ReportSDKException {
      // A non-group item is rejected with IllegalArgumentException before the controller is
      // checked.
      if (!(item instanceof IGroup)) {
         throw new IllegalArgumentException();
      } else if (this.controller != null && this.controller instanceof DataDefController) {
         ((DataDefController)this.controller).getGroupController().updateGroupAt(index, (IGroup)item);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

   }

   @Override
   RequestBase createRequest(boolean undo) {
      // The request carries a Groups holding two copies: first the group as it stands before this
      // step, then the group to put in its place. For perform that is old then new; for undo the
      // order flips to new then old.
      ModifyObjectRequest request = new ModifyObjectRequest();
      request.setID(this.requestId);
      Group groupToModify;
      if (undo) {
         groupToModify = (Group)this.newValue;
      } else {
         groupToModify = (Group)this.oldValue;
      }

      Group replacementValue;
      if (undo) {
         replacementValue = (Group)this.oldValue;
      } else {
         replacementValue = (Group)this.newValue;
      }

      Group cloneGroupToModify = new Group(groupToModify);
      Group cloneReplacementValue = new Group(replacementValue);
      Groups groups = new Groups();
      groups.add(cloneGroupToModify);
      groups.add(cloneReplacementValue);
      request.setReqObject(groups);
      return request;
   }

   @Override
   void applyValue(boolean isNew) throws ReportSDKException {
      // After the base class applies the value, compares oldValue and newValue whatever isNew
      // says. A different condition field fires a MODIFIED event of kind CONDITION_FIELD.
      // Otherwise, when both groups use date options with different date conditions, it fires one
      // of kind DATE_CONDITION. Both events carry the old group, and in any other case nothing
      // fires.
      super.applyValue(isNew);
      DataDefController controller = (DataDefController)this.controller;
      IGroup oldGroup = (IGroup)this.oldValue;
      IGroup newGroup = (IGroup)this.newValue;
      if (!oldGroup.getConditionField().hasContent(newGroup.getConditionField())) {
         DataDefEvent filterAction = new DataDefEvent(controller, RequestKind.CONDITION_FIELD, 0, 0, oldGroup);
         controller.fireEvent(MappingEventType.MODIFIED, filterAction);
      } else {
         IGroupOptions oldOptions = oldGroup.getOptions();
         IGroupOptions newOptions = newGroup.getOptions();
         if (oldOptions instanceof IDateGroupOptions && newOptions instanceof IDateGroupOptions && ((IDateGroupOptions)oldOptions).getDateCondition() != ((IDateGroupOptions)newOptions).getDateCondition()) {
            DataDefEvent filterAction = new DataDefEvent(controller, RequestKind.DATE_CONDITION, 0, 0, oldGroup);
            controller.fireEvent(MappingEventType.MODIFIED, filterAction);
         }
      }

   }
}
