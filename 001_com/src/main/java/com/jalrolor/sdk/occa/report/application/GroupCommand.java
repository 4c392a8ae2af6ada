/*
 * Insert/remove command for report groups. The constructor fixes the action kind and the add and
 * remove request IDs. The read, insert and delete hooks that InsertRemoveCommand calls all go to
 * the group controller of a DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class GroupCommand
  extends InsertRemoveCommand
{
  GroupCommand()
  {
    this.actionKind = 2;
    this.addRequestId = RequestID.addGroupRequest;
    this.removeRequestId = RequestID.removeGroupRequest;
  }
  
  @Override
  Object getItem(int position)
    throws ReportSDKException
  {
    // A missing controller, or one that is not a DataDefController, raises a ReportSDKException
    // with this code and an empty message before the cast below could fail.
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    return dataDefController.getGroupController().getGroupAt(position);
  }
  
  @Override
  int insertItemAt(int position, Object newItem)
    throws ReportSDKException
  {
    // The item type is checked first, so a wrong item fails with IllegalArgumentException even
    // when the controller is also missing.
    if (!(newItem instanceof IGroup)) {
      throw new IllegalArgumentException();
    }
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    // The returned index becomes the command's position in applyInsert, and later requests and
    // notices use that index.
    return dataDefController.getGroupController().insertCopy(position, (IGroup)newItem);
  }
  
  @Override
  void deleteAt(int position)
    throws ReportSDKException
  {
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    dataDefController.getGroupController().detachGroup(position);
  }
}
